/*
 * Draws a column of letters spread evenly over the view's height and reports which letter a finger
 * is on. onDraw and onTouchEvent split the height into the same equal slots, and choose remembers
 * the last reported slot, so the listener fires only when the finger enters a new letter.
 */
package com.lorrora.android.quzufang.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrora.android.quzufang.R;

/**
 * 城市列表右侧的字母索引，按下或滑过某个字母时通知监听器
 */
public class QLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private String[] letters = new String[0];
    /**
     * Index of the last reported letter; -1 means none, so the first touch always reports.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public QLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.text_gray));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public String[] getLetters() {
        return letters;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        float singleHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            // The baseline is the slot's middle plus a third of the text size, which lowers the
            // glyphs so they look centred in the slot.
            canvas.drawText(letters[i], getWidth() / 2f, singleHeight * i + singleHeight / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0 || getHeight() == 0) {
            return false;
        }
        // Example: height 260 with 26 letters and y = 35 gives 35 / 260 * 26 = 3.5, truncated to
        // 3; indexes outside the array are ignored below.
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clearing on lift lets the next press on the same letter report again.
            choose = -1;
        } else if (index != choose && index >= 0 && index < letters.length) {
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
            }
        }
        // Consuming the down event keeps move events coming for the drag.
        return true;
    }
}
