/*
 * Stateless static helpers for text checks, views, dialogs, streams and storage paths, used
 * throughout the app.
 */
package com.lorrora.android.quzufang.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.lorrora.android.quzufang.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank, so isNotBlank(" ") is false.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static void hideInputMethod(Activity activity) {
        View current = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so hideIME always receives a
        // non-null view.
        SystemInfo.hideIME(current != null ? current : activity.getWindow().getDecorView());
    }

    public static int dip2pixel(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 询问是否拨打电话
     */
    public static void alertCallDialog(final Activity activity, final String tel) {
        new AlertDialog.Builder(activity).setTitle(R.string.note).setMessage(tel)
                .setPositiveButton(R.string.alter_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to press call.
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                    }
                }).setNegativeButton(R.string.alter_dialog_cancel, null).show();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until read returns -1. It flushes out but closes neither stream, so closing stays
        // with the caller.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
