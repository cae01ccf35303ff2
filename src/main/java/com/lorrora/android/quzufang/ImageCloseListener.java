package com.lorrora.android.quzufang;

import android.app.Activity;
import android.widget.LinearLayout;

import com.lorrora.android.quzufang.widgets.UploadImage;

import java.util.List;

/**
 * 确认租约页：点图片的关闭按钮，从容器和图片列表中删去它，与上传合同页相同
 */
public class ImageCloseListener extends RemoveImageListener {

	public ImageCloseListener(Activity activity, LinearLayout container, UploadImage image, List<String> images) {
		super(activity, container, image, images);
	}
}
