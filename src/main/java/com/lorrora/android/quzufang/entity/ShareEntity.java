/*
 * Holds share content in the static nested class M: icon, link, title, text and image path, each
 * defaulting to "". getData returns null when data is unset.
 */
package com.lorrora.android.quzufang.entity;

/**
 * @Description:分享实体
 */
public class ShareEntity extends BaseEntity {

    public static class M {
        public String icon = "";
        public String link = "";
        public String title = "";
        public String text = "";
        public String imagePath = "";
    }

    private static final long serialVersionUID = 1L;

    private M data;

    public M getData() {
        return data;
    }
}
