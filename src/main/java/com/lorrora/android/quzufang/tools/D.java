/*
 * Debug logging hooks: each method accepts a message and, because its body is empty, drops it, so
 * calls have no effect.
 */
package com.lorrora.android.quzufang.tools;

public class D {
	private static String TAG = "lorrora_debug";

	public static void debug(Object s) {
	}
	
	public static void debugE(Object s) {
	}
	
	public static void debug(String tag, String s) {
	}
}
