/*
 * Builds an alert with the note title, the given message and one confirm button whose null
 * listener only closes it; create returns it unshown, and show also displays it.
 */
package com.lorrora.android.quzufang.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.lorrora.android.quzufang.R;

/**
 * 只有确认按钮的提示框
 */
public class TipDialog {

    public static Dialog create(Context context, String msg) {
        return new AlertDialog.Builder(context).setTitle(R.string.note).setMessage(msg)
                .setPositiveButton(R.string.alter_dialog_confirm, null).create();
    }

    public static void show(Context context, String msg) {
        create(context, msg).show();
    }
}
