package com.lorrora.android.quzufang;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrora.android.quzufang.widgets.UploadImage;

import java.util.List;

/**
 * 上传合同页：点图片的关闭按钮，从所在组的容器和图片列表中删去它
 */
public class RemoveImageListener implements View.OnClickListener {

    private final LinearLayout container;
    private final UploadImage image;
    private final List<String> images;

    public RemoveImageListener(Activity activity, LinearLayout container, UploadImage image, List<String> images) {
        this.container = container;
        this.image = image;
        this.images = images;
    }

    @Override
    public void onClick(View v) {
        container.removeView(image);
        images.remove(image.getUrl());
    }
}
