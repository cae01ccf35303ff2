/*
 * Describes one city by id, name and first letter, and is the element type of CityListEntity's
 * lists. It implements Serializable directly rather than through BaseEntity.
 */
package com.lorrora.android.quzufang.entity;

import java.io.Serializable;

public class CityEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String first_letter;
    private String name;

    /**
     * This constructor leaves first_letter null, which getFirst_letter turns into "".
     */
    public CityEntity(String city_id, String name) {
        this.id = city_id;
        this.name = name;
    }

    public CityEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String city_id) {
        this.id = city_id;
    }

    /**
     * Null-safe: an unset letter yields "", while getId and getName return null when unset.
     */
    public String getFirst_letter() {
        return first_letter != null ? first_letter : "";
    }

    public void setFirst_letter(String first_letter) {
        this.first_letter = first_letter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
