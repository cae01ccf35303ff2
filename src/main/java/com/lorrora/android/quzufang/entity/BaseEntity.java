/*
 * Shared response fields that entity subclasses extend and that JsonUtils returns. isResultOk
 * tests only code, so any code of 0 counts as success whatever the message says.
 */
package com.lorrora.android.quzufang.entity;

import java.io.Serializable;

/**
 * 接口返回的公共部分：code 为 0 表示成功，message 为提示信息
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String message;

    public BaseEntity() {
    }

    public BaseEntity(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * An int field absent from the JSON keeps its default of 0, so a response without a code also
     * passes.
     */
    public boolean isResultOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
