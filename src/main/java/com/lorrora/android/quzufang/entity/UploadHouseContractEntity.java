/*
 * Holds one house's contract upload: a paymonth id, a house id and four separate image lists, each
 * read and written through plain accessors.
 */
package com.lorrora.android.quzufang.entity;

import java.io.Serializable;
import java.util.List;

public class UploadHouseContractEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both ids default to "", while the four image lists stay null until they are set.
	 */
	private String paymonth_id = "";

	private String house_id = "";

	private List<String> images;

	private List<String> fenqi_images;

	private List<String> rent_images;

	private List<String> id_number_images;

	public List<String> getFenqi_images() {
		return fenqi_images;
	}

	public String getHouse_id() {
		return house_id;
	}

	public List<String> getId_number_images() {
		return id_number_images;
	}

	public List<String> getImages() {
		return images;
	}

	public String getPaymonth_id() {
		return paymonth_id;
	}

	public List<String> getRent_images() {
		return rent_images;
	}

	public void setFenqi_images(List<String> fenqi_images) {
		this.fenqi_images = fenqi_images;
	}

	public void setHouse_id(String house_id) {
		this.house_id = house_id;
	}

	public void setId_number_images(List<String> id_number_images) {
		this.id_number_images = id_number_images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public void setPaymonth_id(String paymonth_id) {
		this.paymonth_id = paymonth_id;
	}

	public void setRent_images(List<String> rent_images) {
		this.rent_images = rent_images;
	}

}
