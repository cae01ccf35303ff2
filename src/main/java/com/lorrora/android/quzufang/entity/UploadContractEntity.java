/*
 * Holds the data for a contract upload: order, rent, installment, overdue and rate fields, contact
 * details, and lists of contract and ID images. rent_at is stored as Object but is always read
 * back as a String.
 */
package com.lorrora.android.quzufang.entity;

import java.io.Serializable;
import java.util.List;

public class UploadContractEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String order_id = "";

	private String rent = "";

	private String fenqi = "";

	private String overdue_at = "";

	private String rate = "";
	/**
	 * Typed as Object so that a non-string value, such as a number, can be stored. The setter
	 * accepts only a String, and the getter converts the value with toString.
	 */
	private Object rent_at = "";


	/**
	 * The contact fields and both image lists default to null, unlike the String fields above,
	 * which default to "".
	 */
	private String contact;

	private String contact_mobile;

	private String contact_relation;

	private List<String> contract_images;

	private List<String> id_number_images;

	public String getContact() {
		return contact;
	}

	public String getContact_mobile() {
		return contact_mobile;
	}

	public String getContact_relation() {
		return contact_relation;
	}

	public List<String> getContract_images() {
		return contract_images;
	}

	public String getFenqi() {
		return fenqi;
	}

	public List<String> getId_number_images() {
		return id_number_images;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getOverdue_at() {
		return overdue_at;
	}

	public String getRate() {
		return rate;
	}

	public String getRent() {
		return rent;
	}

	/**
	 * A null value gives "", and any other value gives its toString text; for example, an Integer
	 * 15 gives "15".
	 */
	public String getRent_at() {
		return rent_at == null ? "" : rent_at.toString();
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContact_mobile(String contact_mobile) {
		this.contact_mobile = contact_mobile;
	}

	public void setContact_relation(String contact_relation) {
		this.contact_relation = contact_relation;
	}

	public void setContract_images(List<String> contract_images) {
		this.contract_images = contract_images;
	}

	public void setFenqi(String fenqi) {
		this.fenqi = fenqi;
	}

	public void setId_number_images(List<String> id_number_images) {
		this.id_number_images = id_number_images;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOverdue_at(String overdue_at) {
		this.overdue_at = overdue_at;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setRent(String rent) {
		this.rent = rent;
	}

	public void setRent_at(String rent_at) {
		this.rent_at = rent_at;
	}


}
