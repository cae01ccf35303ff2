package com.lorrora.android.quzufang;

import android.content.Context;

/**
 * 确认租约页：在主线程提示一条消息，与上传合同页相同
 */
public class ShowMessageRunnable2 extends ShowMessageRunnable {

	public ShowMessageRunnable2(Context context, String msg) {
		super(context, msg);
	}
}
