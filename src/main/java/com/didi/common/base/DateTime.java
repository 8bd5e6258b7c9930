/*
 * Mutable date-time built on a Calendar. The copy constructor clones its argument, so later
 * changes on either side stay apart. addMinute moves the time, and output is formatted with the
 * China locale.
 */
package com.didi.common.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间，按分钟加减、比较先后、按格式输出
 */
public class DateTime {

    private final Calendar mCalendar;

    /**
     * 当前时间
     */
    public DateTime() {
        mCalendar = Calendar.getInstance();
    }

    public DateTime(Calendar calendar) {
        mCalendar = (Calendar) calendar.clone();
    }

    public void addMinute(int minute) {
        // Negative values move backward, and Calendar carries the overflow into hours and days.
        // For example, 23:50 plus 15 gives 00:05 on the next day.
        mCalendar.add(Calendar.MINUTE, minute);
    }

    /**
     * 严格晚于 other 才返回 true
     */
    public boolean isAfter(DateTime other) {
        return getTimeInMillis() > other.getTimeInMillis();
    }

    public long getTimeInMillis() {
        return mCalendar.getTimeInMillis();
    }

    public String toString(String pattern) {
        // A new formatter is built on each call, so no formatter state is shared between calls or
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(mCalendar.getTime());
    }

    @Override
    public String toString() {
        return toString("yyyy-MM-dd HH:mm");
    }
}
