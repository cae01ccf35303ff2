/*
 * Describes one rent payment option with a name, a label, a fee rate, a free flag and a count of
 * paid months. It is Cloneable, so an option can be copied.
 */
package com.lorrora.android.quzufang.entity;

import java.io.Serializable;

public class RentTypeInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = -7047883025195365944L;
    /** 支付月份所传递的参数 */
    public String name = "";
    /** 支付月份所显示的标签 */
    public String indexname = "";
    /** 手续费率 **/
    public String rent_rate = "";
    /** 月度支付信息列表页 该月是否免费 1：免费 0:支付 */
    public String is_free = "";
    /** 该月已经支付的月份数 */
    public int rent_deadline;

    /**
     * Only "1" counts as free; null, "0" or any other value returns false.
     */
    public boolean isFree() {
        return is_free != null && is_free.equals("1");
    }

    /**
     * Object.clone makes a shallow copy. The String fields are shared between copies, which is
     * harmless because Strings are immutable, and rent_deadline is copied by value. Declaring the
     * method public lets callers outside the class clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
