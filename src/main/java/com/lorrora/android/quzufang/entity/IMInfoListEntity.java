/*
 * Wraps a list of IMUserInfo entries behind getData and setData. The list is null until set, and
 * it is returned as the same reference rather than a copy.
 */
package com.lorrora.android.quzufang.entity;

import java.util.List;

public class IMInfoListEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private List<IMUserInfo> data;

    public List<IMUserInfo> getData() {
        return data;
    }

    public void setData(List<IMUserInfo> data) {
        this.data = data;
    }
}
