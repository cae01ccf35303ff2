/* Stand-in for ShareSDK (cn.sharesdk): nothing to set up, as OnekeyShare hands shares to the platform. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
