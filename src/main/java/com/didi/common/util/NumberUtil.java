/*
 * Converts strings to numbers and formats money. The parsers catch every Exception, including the
 * NullPointerException from trim on null, so null, blank or malformed input gives 0.
 */
package com.didi.common.util;

import java.math.BigDecimal;

/**
 * 数字转换，解析失败都返回 0
 */
public class NumberUtil {

    public static int strToInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static Float strToFloat(String str) {
        try {
            return Float.valueOf(str.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static double strToDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 保留 scale 位小数，多余的位直接舍去
     */
    public static float roundByDownMode(float value, int scale) {
        // Float.toString gives the short decimal form, not the binary expansion. For example,
        // 1.29f with scale 1 becomes 1.2.
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_DOWN).floatValue();
    }

    /**
     * 分转元，保留两位小数，例如 1250 -> 12.50
     */
    public static String changeF2Y(int fen) {
        // Division by 100 is always exact. For example, 1250 becomes 12.5, setScale pads it to
        // 12.50, and toPlainString prints "12.50" with no exponent.
        return BigDecimal.valueOf(fen).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString();
    }
}
