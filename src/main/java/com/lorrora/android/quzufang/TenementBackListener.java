package com.lorrora.android.quzufang;

import android.view.View;

/**
 * 确认租约页标题栏返回：与返回键一样先存草稿再关闭
 */
public class TenementBackListener implements View.OnClickListener {

	private final ConfrimTenementAct activity;

	public TenementBackListener(ConfrimTenementAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveToCache();
		activity.finish();
	}
}
