/*
 * Holds the home page payload, reached through getData: an M with a note, an order id, a list of
 * News items, two Banner lists (banners and list) and RentTypeInfo options. String fields start as
 * "" and lists start as null.
 */
package com.lorrora.android.quzufang.entity;

import java.util.List;

/**
 * @Description:首页
 */
public class APPHomeEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private M data;

    public class Banner {
        public String img_url = "";
        public String link_url = "";
    }

    public class M {

        public String note = "";
        public List<News> news;
        public String order_id = "";
        public List<Banner> banners;
        public List<RentTypeInfo> rent_type;
        public List<Banner> list;
    }

    public class News {
        public String text = "";
        public String link_url = "";
    }

    /**
     * Returns null when data is unset, because no method in this class assigns it.
     */
    public M getData() {
        return this.data;
    }

}
