/*
 * Holds one house listing's location, layout, rent, image and contract details as plain fields
 * that are read and written through getters and setters. Most fields are returned exactly as
 * stored, and an unset field stays null. The exception is other_contract: it is declared as Object
 * so that any value type can be held there, and getOther_contract turns it into a typed list. That
 * method returns null for any value that is not a List.
 */
package com.lorrora.android.quzufang.entity;

import com.lorrora.android.quzufang.cache.InputValidator;

import java.util.List;

public class BDHouseInfoEntity extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	private String address ;

	private String area_id ;

	private String area_name ;

	private String city_id ;

	private String community ;

	private String district_id ;

	private String fit_type ;

	private String fit_type_name ;

	private String floor ;

	private String floor_space ;

	private List<String> house_property;


	private String house_type ;

	private String house_type_name ;

	private String id ;

	private List<String> images;

	/**
	 * Declared as Object, not List, so a non-list value can be stored here too; getOther_contract
	 * is the only reader and filters such values out.
	 */
	private Object other_contract;
	private String province_id ;

	private List<String> rent_contract;

	private String rent_type ;

	private String rent_type_name ;

	private String subway_id ;

	private String subway_name ;

	private String toward ;

	private String toward_name ;

	public String getAddress() {
		return address;
	}

	public String getArea_id() {
		return area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getCommunity() {
		return community;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public String getFit_type() {
		return fit_type;
	}

	public String getFit_type_name() {
		return fit_type_name;
	}

	public String getFloor() {
		return floor;
	}

	public String getFloor_space() {
		return floor_space;
	}

	public List<String> getHouse_property() {
		return house_property;
	}

	public String getHouse_type() {
		return house_type;
	}

	public String getHouse_type_name() {
		return house_type_name;
	}

	public String getId() {
		return id;
	}

	public List<String> getImages() {
		return images;
	}

	/**
	 * Returns null in three cases: the field is null, its toString text is judged empty by
	 * InputValidator.isEmpty, or it is not a List. For example, a String value returns null, while
	 * an ArrayList of URLs is returned as it is.
	 */
	public List<String> getOther_contract() {
		if (other_contract != null) {
			if (!InputValidator.isEmpty(other_contract.toString())) {
				if (other_contract instanceof List) {
					// The cast is unchecked because of generic erasure, so element types are not
					// verified here; a list holding non-String items only fails later, when an
					// element is read as a String.
					try {
						return (List<String>) other_contract;
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}

	public String getProvince_id() {
		return province_id;
	}

	public List<String> getRent_contract() {
		return rent_contract;
	}

	public String getRent_type() {
		return rent_type;
	}

	public String getRent_type_name() {
		return rent_type_name;
	}

	public String getSubway_id() {
		return subway_id;
	}

	public String getSubway_name() {
		return subway_name;
	}

	public String getToward() {
		return toward;
	}

	public String getToward_name() {
		return toward_name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}

	public void setFit_type(String fit_type) {
		this.fit_type = fit_type;
	}

	public void setFit_type_name(String fit_type_name) {
		this.fit_type_name = fit_type_name;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setFloor_space(String floor_space) {
		this.floor_space = floor_space;
	}

	public void setHouse_property(List<String> house_property) {
		this.house_property = house_property;
	}

	public void setHouse_type(String house_type) {
		this.house_type = house_type;
	}

	public void setHouse_type_name(String house_type_name) {
		this.house_type_name = house_type_name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}


	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public void setRent_contract(List<String> rent_contract) {
		this.rent_contract = rent_contract;
	}

	public void setRent_type(String rent_type) {
		this.rent_type = rent_type;
	}


	public void setRent_type_name(String rent_type_name) {
		this.rent_type_name = rent_type_name;
	}

	public void setSubway_id(String subway_id) {
		this.subway_id = subway_id;
	}

	public void setSubway_name(String subway_name) {
		this.subway_name = subway_name;
	}

	public void setToward(String toward) {
		this.toward = toward;
	}

	public void setToward_name(String toward_name) {
		this.toward_name = toward_name;
	}

	/**
	 * Declares a single package-visible list field and has no methods.
	 */
	@SuppressWarnings("unused")
	public static class OtherPicData {
		List<String> list;
	}

}
