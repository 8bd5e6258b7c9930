/*
 * Wraps the standard number parsers so that null or malformed input yields zero instead of an
 * exception. Input is trimmed first, so " 42 " parses as 42.
 */
package com.didi.beatles.utils;

import org.json.JSONArray;

/**
 * 数字解析，解析失败时返回 0，不抛异常
 */
public class BtsParseUtil {

    public static int parseInt(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLong(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double parseDouble(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * JSON 字符串数组转为 String[]，null 得到空数组
     */
    public static String[] parseStringArray(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        // The result always has the array's length, because optString gives text for each entry
        // instead of failing on non-strings.
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}
