/*
 * Serializable holder for a search keyword that starts as an empty string rather than null.
 */
package com.lorrora.android.quzufang.entity;

import java.io.Serializable;

public class SearchKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private String keyword = "";

    public String getKeyword() {
        return keyword;
    }
}
