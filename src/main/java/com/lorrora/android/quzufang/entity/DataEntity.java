/*
 * Response whose data is a single string, such as the address returned for an uploaded image.
 */
package com.lorrora.android.quzufang.entity;

public class DataEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private String data;

    public String getData() {
        return data;
    }
}
