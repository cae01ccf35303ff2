/*
 * Finishes without setting a result, so the caller's album request sees RESULT_CANCELED unless a
 * result was set earlier.
 */
package com.lorrora.android.quzufang.selectpic;

import android.view.View;

/**
 * 相册列表的返回：不选图，关闭页面
 */
public class BucketListBackClickListener implements View.OnClickListener {

	private ImageBucketListActivity activity;

	public BucketListBackClickListener(ImageBucketListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
