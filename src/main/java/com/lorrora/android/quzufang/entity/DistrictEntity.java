/*
 * Names a district and, optionally, one area within it. There is no no-arg constructor, so every
 * instance is built through one of the two constructors shown.
 */
package com.lorrora.android.quzufang.entity;

public class DistrictEntity extends BaseEntity {
    private static final long serialVersionUID = 5377555431958468516L;

    public String district_id;
    public String name;
    public String area_id;
    public String area_name;


    /**
     * The area fields stay null with this form, so callers must check area_id before using it.
     */
    public DistrictEntity(String district_id, String name) {
        this.district_id = district_id;
        this.name = name;
    }


    public DistrictEntity(String district_id, String name, String area_id, String area_name) {
        this.district_id = district_id;
        this.name = name;
        this.area_id = area_id;
        this.area_name = area_name;
    }

}
