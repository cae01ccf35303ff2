/*
 * Holds one row of rent still to be repaid: an int pic and eight strings covering the title,
 * period, dates, amounts, fee and state. Unlike most entities here, it neither extends BaseEntity
 * nor implements Serializable.
 */
package com.lorrora.android.quzufang.entity;

/**
 * @Description:待还房租
 */
public class RentalOrdersEntity {
    // 图片
    private int pic;
    // 房屋名称
    private String tv_titles;
    // 租赁时段
    private String tv_times;
    // 最后还款日
    private String tv_date;
    // 本期应还
    private String repayment_dates;
    // 剩余日期
    private String days_repayment;
    // 还款剩余
    private String payments_money;
    private String service_fee;
    private String tv_states;

    /**
     * Leaves every String null and pic at 0 until the setters fill them.
     */
    public RentalOrdersEntity() {
        super();

    }

    /**
     * Arguments are stored in parameter order with no checks. Because eight parameters share the
     * String type, passing two of them in swapped positions still compiles and stores them in the
     * wrong fields.
     */
    public RentalOrdersEntity(int pic,String tv_titles
            ,String tv_times,String tv_date,
                              String repayment_dates,String days_repayment,String payments_money,
                              String service_fee,String tv_states){
        super();
        this.pic=pic;
        this.tv_titles=tv_titles;
        this.tv_times=tv_times;
        this.tv_date=tv_date;
        this.repayment_dates=repayment_dates;
        this.days_repayment=days_repayment;
        this.payments_money=payments_money;
        this.service_fee=service_fee;
        this.tv_states=tv_states;
    }

    /**
     * These accessors read and write the fields directly; nothing is formatted, parsed or
     * validated.
     */
    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public String getTv_titles() {
        return tv_titles;
    }

    public void setTv_titles(String tv_titles) {
        this.tv_titles = tv_titles;
    }

    public String getTv_times() {
        return tv_times;
    }

    public void setTv_times(String tv_times) {
        this.tv_times = tv_times;
    }

    public String getTv_date() {
        return tv_date;
    }

    public void setTv_date(String tv_date) {
        this.tv_date = tv_date;
    }

    public String getRepayment_dates() {
        return repayment_dates;
    }

    public void setRepayment_dates(String repayment_dates) {
        this.repayment_dates = repayment_dates;
    }

    public String getDays_repayment() {
        return days_repayment;
    }

    public void setDays_repayment(String days_repayment) {
        this.days_repayment = days_repayment;
    }

    public String getPayments_money() {
        return payments_money;
    }

    public void setPayments_money(String payments_money) {
        this.payments_money = payments_money;
    }

    public String getService_fee() {
        return service_fee;
    }

    public void setService_fee(String service_fee) {
        this.service_fee = service_fee;
    }

    public String getTv_states() {
        return tv_states;
    }

    public void setTv_states(String tv_states) {
        this.tv_states = tv_states;
    }
}
