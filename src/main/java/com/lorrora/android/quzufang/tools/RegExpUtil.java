/*
 * Format checks for mobile numbers and 18-digit ID numbers. isIDCard first screens the shape and
 * birth-date fields with a regex, then verifies the last character as a weighted checksum mod 11.
 */
package com.lorrora.android.quzufang.tools;

import java.util.regex.Pattern;

public class RegExpUtil {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits; null returns false.
     */
    private static final Pattern PHONE_NO = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{6}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$");
    private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isPhoneNo(String str) {
        return str != null && PHONE_NO.matcher(str).matches();
    }

    /**
     * 18 位身份证号：出生日期合理，最后一位为校验码
     */
    public static boolean isIDCard(String str) {
        if (str == null || !ID_CARD.matcher(str).matches()) {
            return false;
        }
        int sum = 0;
        // The regex guarantees the first 17 characters are digits. The weighted sum mod 11 indexes
        // ID_CHECK_CODES, so a remainder of 2 requires X; toUpperCase lets a lowercase x match.
        for (int i = 0; i < 17; i++) {
            sum += (str.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(str.charAt(17));
    }
}
