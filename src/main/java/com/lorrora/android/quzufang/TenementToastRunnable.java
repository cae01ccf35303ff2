package com.lorrora.android.quzufang;

import android.content.Context;

/**
 * 确认租约页在界面线程里弹出的提示，同 ToastRunnable
 */
public class TenementToastRunnable extends ToastRunnable {

	public TenementToastRunnable(Context context, String msg) {
		super(context, msg);
	}
}
