/*
 * Holds two city lists, hot cities and all cities, inside the inner class M. Callers get M from
 * getData and then read each list, checking both steps for null because neither data nor the lists
 * get defaults. M is a non-static inner class, so code that creates one needs an enclosing
 * CityListEntity instance.
 */
package com.lorrora.android.quzufang.entity;

import java.util.List;

public class CityListEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private M data;

    /**
     * Both lists may be null when unset.
     */
    public class M {
        private List<CityEntity> hot_cities; // 热门城市
        private List<CityEntity> all_cities;// 所有城市列表

        public List<CityEntity> getHot_cities() {
            return hot_cities;
        }

        public void setHot_cities(List<CityEntity> hot_cities) {
            this.hot_cities = hot_cities;
        }

        public List<CityEntity> getAll_cities() {
            return all_cities;
        }

        public void setAll_cities(List<CityEntity> all_cities) {
            this.all_cities = all_cities;
        }
    }

    public M getData() {
        return data;
    }

    public void setData(M data) {
        this.data = data;
    }
}
