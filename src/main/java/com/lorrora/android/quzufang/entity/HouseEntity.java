/*
 * Holds one house listing as twelve String fields that default to the empty string. It adds one
 * derived check, isFinished, which parses remove_at as a timestamp and compares it with the
 * current clock.
 */
package com.lorrora.android.quzufang.entity;

import com.lorrora.android.quzufang.cache.InputValidator;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HouseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each field starts as "", so getters return null only after a setter was given null.
	 */
	@SuppressWarnings("unused")
	private String id = "", title = "", remove_at = "", house_type = "",
			space = "", rent = "", area_title = "", floor = "",
			discount = "", url = "", img = "", label = "";

	public String getArea_title() {
		return area_title;
	}

	public String getDiscount() {
		return discount;
	}

	public String getFloor() {
		return floor;
	}

	public String getHouse_type() {
		return house_type;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getLabel() {
		return label;
	}

	public String getRemove_at() {
		return remove_at;
	}

	public String getRent() {
		return rent;
	}

	public String getSpace() {
		return space;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns false when remove_at is empty. Otherwise it parses the value and reports true once
	 * that moment is at or before now. For example, a remove_at one hour ahead gives a difference
	 * of 3,600,000 ms, so the result is false.
	 */
	public boolean isFinished() {
		boolean isFinished = false;
		if (InputValidator.isNotEmpty(this.remove_at)) {
			long time = 0;
			try {
				// The pattern needs both the date and the time parts. The parser uses the JVM's
				// default time zone, and the locale does not change that.
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(this.remove_at);
				if (d != null) {
					time = d.getTime();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// If parsing failed, time is still 0, so the difference is negative and an unparseable
			// remove_at counts as finished.
			isFinished = time - System.currentTimeMillis() <= 0;
		}
		return isFinished;
	}

	public void setArea_title(String area_title) {
		this.area_title = area_title;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setHouse_type(String house_type) {
		this.house_type = house_type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setRemove_at(String remove_at) {
		this.remove_at = remove_at;
	}

	public void setRent(String rent) {
		this.rent = rent;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
