/*
 * Handles the back button of one album's image page by finishing that activity without setting a
 * result, so no selection is passed back.
 */
package com.lorrora.android.quzufang.selectpic;

import android.view.View;

/**
 * 相册图片页的返回：关闭页面，回到相册列表
 */
public class BucketBackClickListener implements View.OnClickListener {

	private ImageBucketActivity activity;

	public BucketBackClickListener(ImageBucketActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
