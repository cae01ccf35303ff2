/*
 * Carries monthly rent payment data: M holds a description, the OrderInfo for the order and the
 * RentTypeInfo choices. OrderInfo turns three string flags into booleans through isLockCompany,
 * isUserVerify and isAlipayVerify, each of which is true only for the exact value "1".
 */
package com.lorrora.android.quzufang.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * @description 房屋支付月租信息
 */
public class PayMonthInfoEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public class Desc {
        public String text = "";
    }

    /**
     * Most strings default to "", but verifystatus, userverify, alipayverify and my_rent_type
     * start as null, and rent_pay is a float that starts at 0.
     */
    public class OrderInfo {
        public String id = "";// 房屋订单id
        public String id_number = "";
        public RentTypeInfo my_rent_type;
        public String payment_at = "";
        public String district_id = "";
        public String district_chs = "";
        public String verifystatus;
        public String userverify;// 是否上传了身份证，是：1，否：0
        public String alipayverify;// 是否绑定支付宝，是：1，否：0

        public float rent_pay;
        public String community = "";
        public String address = "";
        public String recommend_mobile = "";
        public String truename = "";
        public String company = "";
        public String city_chs = "";
        public String city_id = "";
        public String province_chs = "";
        public String province_id = "";
        public String rent_deadline = "";

        /**
         * isEmpty screens out null and "" before equals runs. "0", " 1" or any other text gives
         * false; for example, verifystatus "2" returns false.
         */
        public boolean isLockCompany() {
            if (!TextUtils.isEmpty(verifystatus) && verifystatus.equals("1")) {
                return true;
            }
            return false;
        }

        public boolean isUserVerify() {
            if (!TextUtils.isEmpty(userverify) && userverify.equals("1")) {
                return true;
            }
            return false;
        }
        public boolean isAlipayVerify() {
            if (!TextUtils.isEmpty(alipayverify) && alipayverify.equals("1")) {
                return true;
            }
            return false;
        }
    }

    public class M {
        public String desc;
        public OrderInfo order_info;
        public List<RentTypeInfo> rent_type;
    }

    private M data;

    /**
     * Returns null when data is unset, so callers must check it before reading order_info.
     */
    public M getData() {
        return data;
    }

}
