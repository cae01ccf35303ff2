/*
 * Models the option lists for a publish form: areas grouped by district, subway lines with
 * stations, rent types with house-type options, fit types, orientations, restrictions, a prefilled
 * house record and a phone. Each Area carries its own district_id and topLevelAreaName fields.
 * These start empty and are filled only when SelectionData.dispatchAreaDistrictId copies them down
 * from the parent Areas. Code that reads those two Area fields must therefore call it first.
 */
package com.lorrora.android.quzufang.entity;

import java.io.Serializable;
import java.util.List;

public class PublishSelectionEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private SelectionData data;

    public SelectionData getData() {
        return data;
    }

    public static class Area implements Serializable {
        private static final long serialVersionUID = -6289658946168757351L;

        public String area_id = "";
        public String area_name = "";
        public String district_id = "";

        /**
         * Filled by Areas.initAreaDistrictIdAndName with the parent Areas name.
         */
        public String topLevelAreaName = "";

        public String getDistrict_id() {
            return district_id;
        }

        public void setDistrict_id(String district_id) {
            this.district_id = district_id;
        }

        public void setTopLevelAreaName(String topLevelAreaName) {
            this.topLevelAreaName = topLevelAreaName;
        }
    }

    public static class Areas implements Serializable {
        private static final long serialVersionUID = -5276717182237716100L;
        public String district_id = "";
        public String name = "";
        public List<Area> area;

        public List<Area> getArea() {
            return area;
        }

        /**
         * Overwrites district_id and topLevelAreaName on every child Area with this group's
         * values. For example, a group with district_id "5" and two areas gives both areas
         * district_id "5". A null or empty list does nothing.
         */
        public void initAreaDistrictIdAndName() {
            if (this.area != null && !this.area.isEmpty()) {
                for (Area area : this.area) {
                    area.setDistrict_id(district_id);
                    area.setTopLevelAreaName(name);
                }
            }
        }
    }


    /**
     * This and the classes below are non-static inner classes, so each instance holds a reference
     * to an enclosing PublishSelectionEntity.
     */
    public class Fit_type {
        public String id;
        public String name = "";
    }

    public class Options {
        public String house_type_label = "";
        public String house_type;
    }

    public class Rent_type {
        public String type_code;
        public String type_label = "";
        public List<Options> options;

        public List<Options> getOptions() {
            return options;
        }
    }

    public class Station {
        public String station_id = "";
        public String station_name = "";
    }

    public class Subway {
        public String subway_id = "";
        public String name = "";
        public List<Station> stations;

        public List<Station> getStations() {
            return stations;
        }
    }

    public class Toward {
        public String id;
        public String name = "";
    }

    public class Restriction {
        public String id;
        public String name = "";
    }

    public class SelectionData {
        public List<Areas> areas;
        public List<Subway> subway;
        public List<Rent_type> rent_type;
        public List<Fit_type> fit_type;
        public List<Toward> toward;
        public List<Restriction> restriction;
        public BDHouseInfoEntity bd_house_info;

        public String phone;

        /**
         * Runs initAreaDistrictIdAndName on every Areas group in order. A null or empty areas list
         * leaves everything unchanged.
         */
        public void dispatchAreaDistrictId() {
            if (this.areas != null && !this.areas.isEmpty()) {
                for (Areas areas : this.areas) {
                    areas.initAreaDistrictIdAndName();
                }
            }
        }
    }
}
