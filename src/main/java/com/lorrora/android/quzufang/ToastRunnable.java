package com.lorrora.android.quzufang;

import android.content.Context;

import com.lorrora.android.quzufang.widgets.WinToast;

/**
 * 在界面线程里弹出提示
 */
public class ToastRunnable implements Runnable {

    private Context context;
    private String msg;

    public ToastRunnable(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    @Override
    public void run() {
        WinToast.toast(context, msg);
    }
}
