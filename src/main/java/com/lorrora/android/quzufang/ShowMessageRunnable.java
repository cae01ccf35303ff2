package com.lorrora.android.quzufang;

import android.content.Context;

/**
 * 上传合同页在界面线程里弹出的提示，同 ToastRunnable
 */
public class ShowMessageRunnable extends ToastRunnable {

    public ShowMessageRunnable(Context context, String msg) {
        super(context, msg);
    }
}
