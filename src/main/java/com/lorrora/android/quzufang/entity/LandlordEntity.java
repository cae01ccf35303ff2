/*
 * Holds a landlord's avatar, name, mobile, user id and login flag as Strings with simple
 * accessors.
 */
package com.lorrora.android.quzufang.entity;

public class LandlordEntity {
	/**
	 * All fields default to "", and has_login is kept as text, not as a boolean.
	 */
	private String avatar = "", user_name = "", mobile = "", user_id = "",has_login = "";

	public String getAvatar() {
		return avatar;
	}

	public String getHas_login() {
		return has_login;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setHas_login(String has_login) {
		this.has_login = has_login;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

}
