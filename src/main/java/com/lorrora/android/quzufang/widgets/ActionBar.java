/*
 * A custom title bar that inflates action_bar into itself. The title comes from the title_txt
 * attribute at inflation and can later be set as text or as a string resource id. The back button
 * appears once a listener is given through showBack or setLeftBtnOnClick. The two image buttons
 * become visible once given an icon and a listener. Only the back button can be hidden again here,
 * through showBack(false).
 */
package com.lorrora.android.quzufang.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrora.android.quzufang.R;

/**
 * 标题栏：左侧返回或图标按钮，中间标题，右侧图标按钮及未读消息红点
 */
public class ActionBar extends RelativeLayout {

    private ImageView backBtn;
    private ImageView leftImgBtn;
    private ImageView rightImgBtn;
    private TextView titleTv;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this RelativeLayout and
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.action_bar, this, true);
        backBtn = (ImageView) findViewById(R.id.action_bar_back);
        leftImgBtn = (ImageView) findViewById(R.id.action_bar_share);
        rightImgBtn = (ImageView) findViewById(R.id.action_bar_img_button);
        titleTv = (TextView) findViewById(R.id.action_bar_title);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
        titleTv.setText(a.getString(R.styleable.ActionBar_title_txt));
        // The TypedArray is recycled right after reading, as the platform requires.
        a.recycle();
    }

    /**
     * @param title 文字或字符串资源 id
     */
    public void setTitle(Object title) {
        // An Integer is treated as a string resource id; any other object uses toString, and null
        // clears the text.
        if (title instanceof Integer) {
            titleTv.setText((Integer) title);
        } else {
            titleTv.setText(title == null ? null : title.toString());
        }
    }

    /**
     * Same as setLeftBtnOnClick: it sets the listener and makes the back button visible.
     */
    public void showBack(OnClickListener listener) {
        setLeftBtnOnClick(listener);
    }

    public void showBack(boolean show) {
        backBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLeftBtnOnClick(OnClickListener listener) {
        backBtn.setOnClickListener(listener);
        showBack(true);
    }

    /**
     * The icon and listener go to the view with id action_bar_share.
     */
    public void setLeftImgBtnOnClick(int drawable, OnClickListener listener) {
        leftImgBtn.setImageResource(drawable);
        leftImgBtn.setOnClickListener(listener);
        leftImgBtn.setVisibility(View.VISIBLE);
    }

    public void setRightImgBtnOnClick(int drawable, OnClickListener listener) {
        rightImgBtn.setImageResource(drawable);
        rightImgBtn.setOnClickListener(listener);
        rightImgBtn.setVisibility(View.VISIBLE);
    }
}
