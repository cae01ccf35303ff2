/*
 * An ImageView whose setImageBitmap first passes the bitmap through InputValidator.scaleBitmap
 * with a 116.0 by 116.0 target before showing it; the constructors add nothing else.
 */
package com.lorrora.android.quzufang.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrora.android.quzufang.cache.InputValidator;

public class ScaleImage extends ImageView {
    public ScaleImage(Context context) {
        super(context);
    }

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {

        // Only bitmaps set through this method are scaled; other setters such as setImageDrawable
        // or setImageResource go straight to ImageView.
        super.setImageBitmap(InputValidator.scaleBitmap(bm, 116.0, 116.0));
    }
}
