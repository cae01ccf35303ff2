package com.lorrora.android.quzufang.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有界面的 Handler，界面已回收时不再处理消息
 */
public abstract class BaseHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public BaseHandler(T target) {
        super(Looper.getMainLooper());
        reference = new WeakReference<T>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = reference.get();
        if (target != null) {
            handleMessage(msg, target);
        }
    }

    public abstract void handleMessage(Message msg, T target);
}
