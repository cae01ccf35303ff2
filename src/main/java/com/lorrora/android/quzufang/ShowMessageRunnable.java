package com.lorrora.android.quzufang;

import android.content.Context;

import com.lorrora.android.quzufang.widgets.WinToast;

/**
 * 上传合同页：在主线程提示一条消息
 */
public class ShowMessageRunnable implements Runnable {

    private final Context context;
    private final String msg;

    public ShowMessageRunnable(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    @Override
    public void run() {
        WinToast.toast(context, msg);
    }
}
