/*
 * Compile-time build flags: release mode is on and debug output is switched off.
 */
package com.lorrora.android.quzufang.constant;

public class Constant {

    public static final boolean IS_RELEASE = true;  // 是否发行版本
    public static final boolean ENABLE_DEBUG = false;

}
