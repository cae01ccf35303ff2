package com.lorrora.android.quzufang;

import android.content.Context;

import com.lorrora.android.quzufang.widgets.WinToast;

/**
 * 确认租约页：在主线程提示一条消息
 */
public class ShowMessageRunnable2 implements Runnable {

	private final Context context;
	private final String msg;

	public ShowMessageRunnable2(Context context, String msg) {
		this.context = context;
		this.msg = msg;
	}

	@Override
	public void run() {
		WinToast.toast(context, msg);
	}
}
