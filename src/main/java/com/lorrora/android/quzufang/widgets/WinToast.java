/*
 * Shows a short toast from a string resource or a string; makeText behaves exactly like toast with
 * a string.
 */
package com.lorrora.android.quzufang.widgets;

import android.content.Context;
import android.widget.Toast;

public class WinToast {

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void makeText(Context context, String msg) {
        toast(context, msg);
    }
}
