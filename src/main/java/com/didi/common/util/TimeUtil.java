/*
 * Formats milliseconds as yyyy-MM-dd HH:mm:ss and parses that pattern back, in the device time
 * zone with a Chinese locale. A new SimpleDateFormat is created on each call because the class is
 * not thread-safe. Empty or unparseable input gives null.
 */
package com.didi.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式 yyyy-MM-dd HH:mm:ss
 */
public class TimeUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 解析不了返回 null
     */
    public static Date parseString(String time) {
        if (TextUtil.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
