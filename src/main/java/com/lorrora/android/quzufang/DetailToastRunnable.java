package com.lorrora.android.quzufang;

import android.content.Context;

/**
 * 房源详情在界面线程里弹出的提示，同 ToastRunnable
 */
public class DetailToastRunnable extends ToastRunnable {

    public DetailToastRunnable(Context context, String msg) {
        super(context, msg);
    }
}
