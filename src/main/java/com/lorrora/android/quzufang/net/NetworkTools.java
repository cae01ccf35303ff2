/*
 * Helpers built around URL hosts and the WebView CookieManager, which Network and CallBack share.
 * syncCookie writes the device, version, channel, device_id and appid cookies for a URL's host.
 * getCookieOfUrl runs it before reading, so every Cookie header Network builds contains them
 * alongside the cookies stored from responses. dispatchJumpUrl passes links in the app's scheme to
 * QuZuFangUrlJumpSchemer.
 */
package com.lorrora.android.quzufang.net;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.lorrora.android.quzufang.QZFApp;
import com.lorrora.android.quzufang.control.QuZuFangUrlJumpSchemer;
import com.lorrora.android.quzufang.tools.SystemInfo;

import java.net.URL;

public class NetworkTools {

    /**
     * Names of the cookies that syncCookie sets, though syncCookie writes them as literals rather
     * than through these constants.
     */
    public static final String KEY_VERSION = "version";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_APPID = "appid";

    public static final String VALUE_DEVICE = "android";
    public static final String VALUE_APPID_BD = "APPID_NORMAL";



    /**
     * Returns false for an empty URL or one the schemer does not recognise; otherwise it returns
     * whatever jump reports.
     */
    public static boolean dispatchJumpUrl(Context context, String url){
        if(!TextUtils.isEmpty(url) && QuZuFangUrlJumpSchemer.isQuZuFangUrl(url)){
            return QuZuFangUrlJumpSchemer.jump(context,url);
        }
        return false;
    }

    public static void syncCookie(String url) {
        if (!TextUtils.isEmpty(url)){
            String domain = getDomainOfUrl(url);
            if(!TextUtils.isEmpty(domain)) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Runs before every cookie lookup Network makes, so these values are rewritten for
                // the host on each request.
                cookieManager.setCookie(domain, "device=android");
                cookieManager.setCookie(domain, "version="+ SystemInfo.getVerName(QZFApp.getInstance()));
                cookieManager.setCookie(domain, "channel="+SystemInfo.getChannelName(QZFApp.getInstance()));
                cookieManager.setCookie(domain, "device_id="+SystemInfo.getDeviceId(QZFApp.getInstance()));
                cookieManager.setCookie(domain, "appid="+VALUE_APPID_BD);
            }
        }
    }

    /**
     * Returns null when no host can be taken from the URL, and Network then sends no Cookie
     * header.
     */
    public static String getCookieOfUrl(String url){
        String cookie = null;
        String domain = getDomainOfUrl(url);
        if(!TextUtils.isEmpty(domain)) {
            syncCookie(url);
            CookieManager cookieManager = CookieManager.getInstance();
            cookie = cookieManager.getCookie(domain);
        }
        return cookie;
    }

    /**
     * Any parse failure, including a null or malformed URL, is swallowed and yields null; only the
     * host is kept, without scheme, port or path.
     */
    public static String getDomainOfUrl(String url){
        String domain = null;
        try {
            URL urlU = new URL(url);
            domain = urlU.getHost();
        } catch (Exception e) {
        }
        return  domain;
    }

}
