package com.lorrora.android.quzufang;

import android.content.Context;

import com.lorrora.android.quzufang.widgets.WinToast;

/**
 * 房源详情在界面线程里弹出的提示
 */
public class DetailToastRunnable implements Runnable {

    private Context context;
    private String msg;

    public DetailToastRunnable(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    @Override
    public void run() {
        WinToast.toast(context, msg);
    }
}
