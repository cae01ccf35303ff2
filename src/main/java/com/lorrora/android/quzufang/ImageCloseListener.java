package com.lorrora.android.quzufang;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrora.android.quzufang.widgets.UploadImage;

import java.util.List;

/**
 * 确认租约页：点图片的关闭按钮，从容器和图片列表中删去它
 */
public class ImageCloseListener implements View.OnClickListener {

	private final LinearLayout container;
	private final UploadImage image;
	private final List<String> images;

	public ImageCloseListener(Activity activity, LinearLayout container, UploadImage image, List<String> images) {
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
