/*
 * String helpers for emptiness and equality, whitespace clean-up, URL encoding, full-width
 * conversion, company-name validation and number display, plus wrappers that read strings and
 * colors through ResourcesHelper.
 */
package com.didi.common.util;

import android.content.res.ColorStateList;
import android.widget.TextView;

import com.didi.common.helper.ResourcesHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class TextUtil {

    /**
     * 单位、职业中允许的字符：汉字、字母、数字、空格及常用标点
     */
    private static final Pattern LEGAL_COMPANY = Pattern
            .compile("[\\u4e00-\\u9fa5a-zA-Z0-9 \\-_()（）·.,，。&]*");

    /**
     * null、空串、只有空白或文字 "null"（String.valueOf(null) 的结果）都算空
     */
    public static boolean isEmpty(String str) {
        // Input is trimmed first, so "  null " also counts as empty.
        return str == null || str.trim().length() == 0 || "null".equals(str.trim());
    }

    /**
     * 两个非空串内容相同才相等，任一为空都返回 false
     */
    public static boolean equals(String a, String b) {
        // Two empty strings are not equal under this method.
        if (isEmpty(a) || isEmpty(b)) {
            return false;
        }
        return a.equals(b);
    }

    public static int length(String str) {
        return str == null ? 0 : str.length();
    }

    /**
     * 去掉首尾空白，中间连续的空白合成一个空格
     */
    public static String trimInner(String str) {
        if (str == null) {
            return "";
        }
        // \s also matches tabs and newlines, so "a\t\nb" becomes "a b".
        return str.trim().replaceAll("\\s+", " ");
    }

    /**
     * 经纬度可用（非空、是数字且不为 0）时为 true，调用方据此决定是否使用该坐标
     */
    public static boolean isCoordinateEmpty(String coordinate) {
        // Returns false for empty, non-numeric or zero input such as "0" or "0.0", and true for a
        // numeric value such as "39.9".
        if (isEmpty(coordinate)) {
            return false;
        }
        try {
            return Double.parseDouble(coordinate.trim()) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is unavailable, the string is returned unencoded.
            return str;
        }
    }

    /**
     * 半角转全角，避免 TextView 因半角标点提前换行
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                // A space becomes the ideographic space U+3000.
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                // 65248 (0xFEE0) is the offset from printable ASCII 33–126 to the full-width
                // forms. For example, 'A' (65) becomes 65313.
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    public static boolean containIllegalCharCompany(String str) {
        if (str == null) {
            return false;
        }
        // The whole string must match. An empty string matches, so it counts as legal.
        return !LEGAL_COMPANY.matcher(str).matches();
    }

    /**
     * 金额、里程等数字的显示：去掉无意义的小数 0，例如 12.0 显示 12，12.50 显示 12.5
     */
    public static String valueOf(float value) {
        // For example, 12.50f becomes 12.5. 100f strips to 1E+2 with scale -2, and setScale(0)
        // turns it back into "100".
        BigDecimal decimal = new BigDecimal(Float.toString(value)).stripTrailingZeros();
        if (decimal.scale() < 0) {
            decimal = decimal.setScale(0);
        }
        return decimal.toPlainString();
    }

    public static String getString(int resId, Object... args) {
        return ResourcesHelper.getString(resId, args);
    }

    public static String[] getStringArray(int resId) {
        return ResourcesHelper.getStringArray(resId);
    }

    public static void setTextColor(TextView textView, int colorResId) {
        if (textView != null) {
            textView.setTextColor(ResourcesHelper.getColor(colorResId));
        }
    }

    public static void setTextColorList(TextView textView, int colorListResId) {
        if (textView != null) {
            ColorStateList list = ResourcesHelper.getColorStateList(colorListResId);
            // A missing color list leaves the current text color unchanged.
            if (list != null) {
                textView.setTextColor(list);
            }
        }
    }
}
