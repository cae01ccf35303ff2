/*
 * Shows one uploaded picture as a tile with progress text, a progress bar, a failure message, a
 * close button and a tappable area for re-upload. Callers update progress through
 * setUploadProgressBar and setUploadText, then either call setUploadComplete or setUploadImage to
 * load a picture from a URL. setFailureTextVisible and setFailureTextInVisible swap the failure
 * message with the progress views. Re-upload clicks are enabled only after setReUploadListener and
 * can be turned off again with setReUploadLayoutDisable.
 */
package com.lorrora.android.quzufang.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.net.BitmapLoader;

public class UploadImage extends FrameLayout{
    private ScaleImage mUploadImage = null;
    private ProgressBar mUploadProgressBar = null;
    private TextView mUploadText = null;
    private TextView mUploadFailureText = null;
    private ImageView mUploadClose = null;
    private FrameLayout mUploadLayout = null;

    /**
     * Only stored and returned by this class; nothing here reads it to change how the view looks
     * or behaves.
     */
    private boolean isCertify;

    private BitmapUtils mBitmapUtils;


    /**
     * 图片的地址
     */
    private String mUrl;

    public UploadImage(Context context) {
        super(context);
        init();
    }

    public UploadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UploadImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.upload_image_layout, this);
        mUploadImage= (ScaleImage) view.findViewById(R.id.iv_upload);
        mUploadText = (TextView) view.findViewById(R.id.tv_upload);
        mUploadProgressBar = (ProgressBar) view.findViewById(R.id.pb_upload);
        mUploadFailureText = (TextView) view.findViewById(R.id.tv_upload_failure);
        mUploadClose = (ImageView) view.findViewById(R.id.iv_close);
        mUploadLayout = (FrameLayout) view.findViewById(R.id.fl_upload_layout);
        // The re-upload area stays inactive until setReUploadListener is called.
        mUploadLayout.setClickable(false);
        mBitmapUtils = BitmapLoader.getBitmapUtils(getContext());
    }

    public ProgressBar getUploadProgressBar() {
        return mUploadProgressBar;
    }

    public TextView getUploadTextView() {
        return mUploadText;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isCertify() {
        return isCertify;
    }

    public void setCertify(boolean certify) {
        isCertify = certify;
    }

    public void setCloseListener(OnClickListener listener) {
        if(mUploadClose != null && listener != null) {
            mUploadClose.setOnClickListener(listener);
        }
    }

    /**
     * Acts only when the failure text is VISIBLE; it then hides the failure text with INVISIBLE
     * and shows the progress text and bar again.
     */
    public void setFailureTextInVisible() {
        if(mUploadFailureText != null && mUploadFailureText.getVisibility() == View.VISIBLE) {

            mUploadFailureText.setVisibility(View.INVISIBLE);

            if (mUploadText != null) {
                mUploadText.setVisibility(View.VISIBLE);
            }

            if (mUploadProgressBar != null) {
                mUploadProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setFailureTextVisible() {
        // Checks for INVISIBLE specifically, so a failure view set to GONE is left unchanged and
        // the progress views stay as they are.
        if(mUploadFailureText != null && mUploadFailureText.getVisibility() == View.INVISIBLE) {

            mUploadFailureText.setVisibility(View.VISIBLE);

            if (mUploadText != null) {
                mUploadText.setVisibility(View.INVISIBLE);
            }

            if (mUploadProgressBar != null) {
                mUploadProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setReUploadLayoutDisable() {
        if(mUploadLayout != null) {
            mUploadLayout.setClickable(false);
        }
    }

    /**
     * The area becomes clickable even when listener is null, unlike setCloseListener, which
     * ignores a null listener.
     */
    public void setReUploadListener(OnClickListener listener) {
        if(mUploadLayout != null) {
            mUploadLayout.setClickable(true);
            mUploadLayout.setOnClickListener(listener);
        }
    }

    public void setUploadBitmap(Bitmap bitmap) {
        // A null bitmap is ignored; others are scaled by ScaleImage before display.
        if (bitmap != null) {
            mUploadImage.setImageBitmap(bitmap);
        }
    }

    /**
     * 设置上传完成
     */
    public void setUploadComplete() {
        if(mUploadText != null && mUploadProgressBar != null) {
            mUploadText.setText("100%");
            mUploadProgressBar.setProgress(100);
        }
    }

    /**
     * 根据图片的地址加载网络图片
     */
    public void setUploadImage(String url) {
        // The URL is stored and the tile is marked 100% right after display is requested, without
        // waiting for the image to finish loading.
        if(mBitmapUtils != null && !TextUtils.isEmpty(url)) {
            mBitmapUtils.display(mUploadImage, url);
            setUrl(url);
            setUploadComplete();
        }
    }

    public void setUploadProgressBar(int progress) {
        // Unlike most setters here, this one has no null check on the progress bar.
        mUploadProgressBar.setProgress(progress);
    }

    public void setUploadText(String progressText) {
        // The percent sign is appended here, so callers pass only the number, for example "45"
        // becomes "45%".
        if (!TextUtils.isEmpty(progressText)) {
            mUploadText.setText(progressText+"%");
        }
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}
