/*
 * A loading dialog, built only through createDialog, that ignores touches outside it; the layout
 * is set in the constructor, so setMessage finds id_tv_loadingmsg on any instance, before or after
 * show.
 */
package com.lorrora.android.quzufang.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lorrora.android.quzufang.R;

/**
 * 加载等待框
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.layout_custom_progress_dialog);
        setCanceledOnTouchOutside(false);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public void setMessage(String msg) {
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(msg);
    }
}
