/*
 * init has an empty body, so calling it with any context does nothing and needs no particular
 * order.
 */
package com.lorrora.android.quzufang.selectpic;

import android.content.Context;

/**
 * 相册缩略图的显示设置。缩略图由 BitmapLoader 给的 BitmapUtils 显示，它自带加载中与失败时的默认图，
 * 不需要全局初始化，所以这里没有要做的事。
 */
public class ImageDisplayConfig {

	public static void init(Context context) {
	}
}
