/*
 * Builds xUtils BitmapUtils objects, a new instance on every call. create and the one-argument
 * getBitmapUtils behave the same: the default description background serves as both the loading
 * and the failed placeholder. getDefaultBitmapUtils sets no placeholders.
 */
package com.lorrora.android.quzufang.net;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lorrora.android.quzufang.R;

/**
 * 图片加载：加载中与加载失败时显示默认图
 */
public class BitmapLoader {

    public static BitmapUtils create(Context context) {
        return getBitmapUtils(context, R.drawable.default_desc_img_bg);
    }

    public static BitmapUtils getBitmapUtils(Context context) {
        return getBitmapUtils(context, R.drawable.default_desc_img_bg);
    }

    public static BitmapUtils getBitmapUtils(Context context, int defaultImageRes) {
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(defaultImageRes);
        bitmapUtils.configDefaultLoadFailedImage(defaultImageRes);
        return bitmapUtils;
    }

    public static BitmapUtils getDefaultBitmapUtils(Context context) {
        return new BitmapUtils(context);
    }
}
