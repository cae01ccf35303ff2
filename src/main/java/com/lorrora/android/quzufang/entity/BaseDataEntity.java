/*
 * Carries a single URL inside UrlData and exposes it through getData, which unwraps the holder so
 * callers receive a String directly.
 */
package com.lorrora.android.quzufang.entity;

/**
 * @Description：获取动态链接
 */
public class BaseDataEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private UrlData data;

    /**
     * Returns "" when data is absent, but returns null if data exists without a url, since url has
     * no default.
     */
    public String getData() {
        return data != null ? data.getUrl() : "";
    }

    public static class UrlData {
        String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
