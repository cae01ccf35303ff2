/*
 * Wraps a user id and token pair in the static nested class B, returned by getData. Both strings
 * default to "", and getData returns null when data is unset.
 */
package com.lorrora.android.quzufang.entity;

public class AnyTokenEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private B data;

    public B getData() {
        return this.data;
    }

    public static class B {
        public String user_id = "";
        public String token = "";
    }
}
