/*
 * Stores order details taken from personal information as plain strings, covering house, rent,
 * deposit, fee, image, instalment and rate data plus several ids and flags. Every field starts as
 * "", so a getter returns null only if its setter was given null. Amounts and rates are kept as
 * text, so any arithmetic needs parsing first.
 */
package com.lorrora.android.quzufang.entity;

import java.io.Serializable;

/**
 * @Description:取出个人信息里面的订单信息实体类
 */
public class FetchOrderEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 房屋标题 **/
    private String title = "";
    /** 房租 **/
    private String rent = "";
    /** 房屋押金 **/
    private String deposit = "";
    /** 房租拖欠时间 **/
    private String overdue_at = "";
    /**
     * fee, has_true_info, pre_id, per_pay and o_id have no meaning defined in this class; they are
     * stored and returned unchanged like the documented fields.
     */
    private String fee = "";
    /** 图片路径 **/
    private String images = "";
    /** 房租分期 **/
    private String feiqi = "";
    /** 月租费率 **/
    private String rate = "";
    private String has_true_info = "";
    private String pre_id = "";
    // 房屋id
    private String house_id = "";
    /**
     * per_pay and o_id follow the same "" default as the other fields, so an unset value reads as
     * empty text rather than null.
     */
    private String per_pay="";
    private String o_id="";
    /**
     * Getters and setters do no validation, trimming or conversion; values pass through exactly as
     * stored.
     */
    public String getPre_id() {
        return pre_id;
    }

    public void setPre_id(String pre_id) {
        this.pre_id = pre_id;
    }

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public String getHas_true_info() {
        return has_true_info;
    }

    public void setHas_true_info(String has_true_info) {
        this.has_true_info = has_true_info;
    }

    public String getFeiqi() {
        return feiqi;
    }

    public void setFeiqi(String feiqi) {
        this.feiqi = feiqi;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getOverdue_at() {
        return overdue_at;
    }

    public void setOverdue_at(String overdue_at) {
        this.overdue_at = overdue_at;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

	public String getPer_pay() {
		return per_pay;
	}

	public void setPer_pay(String per_pay) {
		this.per_pay = per_pay;
	}

	public String getO_id() {
		return o_id;
	}

	public void setO_id(String o_id) {
		this.o_id = o_id;
	}
    
}
