/*
 * Wraps a single tip text. getText returns "" when data is missing, but null when data exists
 * without text.
 */
package com.lorrora.android.quzufang.entity;

public class TipEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public static class M {
        public String text;
    }

    private M data;

    public String getText() {
        return data != null ? data.text : "";
    }
}
