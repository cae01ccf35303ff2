package com.lorrora.android.quzufang;

import android.app.Activity;
import android.widget.LinearLayout;

import com.lorrora.android.quzufang.widgets.UploadImage;

import java.util.List;

/**
 * 确认租约页：服务器给出的图片，删除方式同 ImageCloseListener
 */
public class ImageRemoveListener extends ImageCloseListener {

	public ImageRemoveListener(Activity activity, LinearLayout container, UploadImage image, List<String> images) {
		super(activity, container, image, images);
	}
}
