/*
 * Builds a house-publishing form from a JSON object string. The constructor reads each field by
 * key through the setters, and then the getters and setters give plain access to the stored
 * values. Scalar fields are copied with optString, and the "images" array is copied into a new
 * String list. Once the constructor has run, images is never null, though a later setImages call
 * may replace it.
 */
package com.lorrora.android.quzufang.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishHouseInfoEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String area_id;
	private String area_name;
	private String city_id;
	private String community;
	private String details;
	private String district_id;
	private String fit_type;
	private String fit_type_name;
	private String floor;
	private String floor_space;
	private String house_type;
	private String house_type_name;
	private String id;
	private String mobile;
	private String province_id;
	private String rent;
	private String rent_type;
	private String rent_type_name;

	private String restriction;
	/**
	 * Not read by the constructor, so it stays null until setRestriction_name is called.
	 */
	private String restriction_name;


	private String subway_id;
	private String subway_name;
	private String title;
	private String toward;
	private String toward_name;
	
	private List<String> images;

	/**
	 * Throws JSONException if jsonStr is not a valid JSON object. For scalar keys, optString gives
	 * "" when a key is missing and turns non-string values into text; for example, rent 3000
	 * becomes "3000". The call order has no effect, because each setter writes only its own field.
	 */
	public PublishHouseInfoEntity(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		setId(json.optString("id"));
		setTitle(json.optString("title"));
		setDetails(json.optString("details"));
		setCommunity(json.optString("community"));
		setRent(json.optString("rent"));
		setArea_id(json.optString("area_id"));
		setSubway_id(json.optString("subway_id"));
		setRent_type(json.optString("rent_type"));
		setFloor_space(json.optString("floor_space"));
		setFloor(json.optString("floor"));
		setHouse_type(json.optString("house_type"));
		setToward(json.optString("toward"));
		setFit_type(json.optString("fit_type"));
		setRestriction(json.optString("restriction"));
		// optJSONArray returns null when "images" is missing or holds another type, which gives
		// an empty list.
		JSONArray array = json.optJSONArray("images");
		// A fresh list is built even when "images" is absent. Callers can then iterate getImages
		// without a null check right after construction.
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			// JSONArray.getString throws JSONException if the element at i cannot be read as a
			// string, and that aborts the whole constructor.
			list.add(array.getString(i));
		}
		setImages(list);
		setMobile(json.optString("mobile"));
		setArea_name(json.optString("area_name"));
		setSubway_name(json.optString("subway_name"));
		setFit_type_name(json.optString("fit_type_name"));
		setToward_name(json.optString("toward_name"));
		setRent_type_name(json.optString("rent_type_name"));
		setHouse_type_name(json.optString("house_type_name"));

		// The province, city and district ids are read like the other keys; a missing key gives
		// "", not null.
		setProvince_id(json.optString("province_id"));
		setCity_id(json.optString("city_id"));
		setDistrict_id(json.optString("district_id"));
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

	public String getDetails() {
		return details;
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

	public String getMobile() {
		return mobile;
	}

	public String getProvince_id() {
		return province_id;
	}

	public String getRent() {
		return rent;
	}

	public String getRent_type() {
		return rent_type;
	}

	public String getRent_type_name() {
		return rent_type_name;
	}

	public String getRestriction() {
		return restriction;
	}

	public String getRestriction_name() {
		return restriction_name;
	}

	public String getSubway_id() {
		return subway_id;
	}

	public String getSubway_name() {
		return subway_name;
	}

	public String getTitle() {
		return title;
	}

	public String getToward() {
		return toward;
	}

	public String getToward_name() {
		return toward_name;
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

	public void setDetails(String details) {
		this.details = details;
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

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public void setRent(String rent) {
		this.rent = rent;
	}

	public void setRent_type(String rent_type) {
		this.rent_type = rent_type;
	}
	
	public void setRent_type_name(String rent_type_name) {
		this.rent_type_name = rent_type_name;
	}

	public void setRestriction(String restriction) {
		this.restriction = restriction;
	}

	public void setRestriction_name(String restriction_name) {
		this.restriction_name = restriction_name;
	}

	public void setSubway_id(String subway_id) {
		this.subway_id = subway_id;
	}

	public void setSubway_name(String subway_name) {
		this.subway_name = subway_name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setToward(String toward) {
		this.toward = toward;
	}

	public void setToward_name(String toward_name) {
		this.toward_name = toward_name;
	}
}
