/*
 * Id and name pair; both start as empty strings, so they are non-null unless set to null.
 */
package com.lorrora.android.quzufang.entity;

import java.io.Serializable;

public class KeyValueEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id = "";
    public String name = "";
}
