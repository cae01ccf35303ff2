/*
 * Holds the filter options list: M groups banners, rent ranges, subway lines, rent types and
 * districts, plus an unread count. Each list nests its own detail type: Areas carries Area
 * entries, Subway carries SubwayStation entries, and RentType carries Option entries. All nested
 * classes are non-static inner classes, so code that builds them by hand needs an enclosing
 * FilterEntity instance.
 */
package com.lorrora.android.quzufang.entity;

import java.util.List;

/**
 * @Description:筛选列表实体类
 */
public class FilterEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public class Area {
        public String area_id = "";
        public String area_name = "";

    }

    public class Areas {
        public String district_id = "";
        public String name = "";
        public List<Area> area;
    }

    public class Banner {
        public String img_url = "";
        public String link_url = "";
    }

    public class M {
        public List<Banner> banners;
        public List<Rent> rent;
        public List<Subway> subway;
        public int unread_count;
        public List<RentType> rent_type;
        public List<Areas> areas;
    }

    public class Option {
        public String house_type;
        public String house_type_label = "";
    }

    /**
     * low_rent and high_rent are ints that default to 0, so an unset bound reads as 0 rather than
     * as absent.
     */
    public class Rent {
        public int low_rent;
        public int high_rent;
        public String rent_id = "";
        public String rent_label = "";
    }

    public class RentType {
        public String type_code;
        public String type_label = "";
        public List<Option> options;
    }

    public class Subway {
        public String subway_id = "";
        public List<SubwayStation> stations;
        public String name = "";
    }

    public class SubwayStation {
        public String station_id = "";
        public String station_name = "";
    }

    private M data;

    /**
     * May return null, because no method here assigns data.
     */
    public M getData() {
        return data;
    }

}
