/*
 * Describes an available update: M holds the version, the url and two string flags, which are read
 * as booleans through getHasNew and getForceUpdate.
 */
package com.lorrora.android.quzufang.entity;

/**
 * @Description:更新实体类
 */
public class UpdateEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public class M {
        //1表示有新版本
        public String hasnew;
        //1表示强制更新
        public String force_update;
        public String version = "";
        public String url = "";

        /**
         * Calling equals on the literal keeps this null-safe: a null or "0" force_update returns
         * false, and only "1" returns true.
         */
        public boolean getForceUpdate() {
            return "1".equals(force_update);
        }

        public boolean getHasNew() {
            return "1".equals(hasnew);
        }
    }

    private M data;

    public M getData() {
        return data;
    }

    public void setData(M data) {
        this.data = data;
    }

}
