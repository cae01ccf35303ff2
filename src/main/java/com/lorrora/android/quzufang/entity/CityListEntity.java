package com.lorrora.android.quzufang.entity;

import java.util.List;

public class CityListEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private M data;

    /**
     * Accessor names differ from the fields, e.g. getHot_cities reads hotCities. Both lists may be
     * null when unset.
     */
    public class M {
        private List<CityEntity> hotCities; // 热门城市
        private List<CityEntity> allCities;// 所有城市列表

        public List<CityEntity> getHot_cities() {
            return hotCities;
        }

        public void setHot_cities(List<CityEntity> hot_cities) {
            this.hotCities = hot_cities;
        }

        public List<CityEntity> getAll_cities() {
            return allCities;
        }

        public void setAll_cities(List<CityEntity> all_cities) {
            this.allCities = all_cities;
        }
    }

    public M getData() {
        return data;
    }

    public void setData(M data) {
        this.data = data;
    }
}
