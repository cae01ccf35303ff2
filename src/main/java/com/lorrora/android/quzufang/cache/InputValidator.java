package com.lorrora.android.quzufang.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.lorrora.android.quzufang.tools.RegExpUtil;
import com.lorrora.android.quzufang.tools.SystemInfo;
import com.lorrora.android.quzufang.tools.Utils;

import java.util.regex.Pattern;

public class InputValidator {

    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 全部为汉字
     */
    public static boolean isChinese(String str) {
        return str != null && CHINESE.matcher(str).matches();
    }

    public static boolean isMobile(String str) {
        return RegExpUtil.isPhoneNo(str);
    }

    /**
     * 等比缩放到指定宽高以内
     */
    public static Bitmap scaleBitmap(Bitmap bm, double width, double height) {
        if (bm == null || bm.getWidth() == 0 || bm.getHeight() == 0) {
            return bm;
        }
        double scale = Math.min(width / bm.getWidth(), height / bm.getHeight());
        return Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)), Math.max(1, (int) (bm.getHeight() * scale)), true);
    }

    public static void hideKeyboard(View view) {
        SystemInfo.hideIME(view);
    }

    public static void callPhone(Activity activity, String mobile) {
        Utils.alertCallDialog(activity, mobile);
    }
}
