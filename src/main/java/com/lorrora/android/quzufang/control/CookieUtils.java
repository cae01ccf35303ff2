/*
 * Finds the domain a Set-Cookie header applies to, falling back to the request URL's host when the
 * header is null or has no non-empty domain attribute.
 */
package com.lorrora.android.quzufang.control;

import com.lorrora.android.quzufang.net.NetworkTools;

public class CookieUtils {

    /**
     * Cookie 所属的域：Set-Cookie 中的 domain 属性，没有时为请求地址的主机
     */
    public static String getDomainOfCookie(String url, String setCookie) {
        if (setCookie != null) {
            for (String attr : setCookie.split(";")) {
                // The split stops at the first '=', so a value containing '=' stays whole. The
                // attribute name matches in any letter case, and a leading dot such as .host is
                // removed.
                String[] pair = attr.trim().split("=", 2);
                if (pair.length == 2 && "domain".equalsIgnoreCase(pair[0].trim()) && pair[1].trim().length() > 0) {
                    String domain = pair[1].trim();
                    return domain.startsWith(".") ? domain.substring(1) : domain;
                }
            }
        }
        return NetworkTools.getDomainOfUrl(url);
    }
}
