/*
 * Reads the current latitude and longitude from LocationController, and gives string forms that
 * turn an unlocated 0 into an empty string.
 */
package com.didi.beatles.locate;

import com.didi.soso.location.LocationController;

/**
 * 顺风车使用的当前定位坐标
 */
public class BtsLocateHelper {

    public static double getLat() {
        return LocationController.getInstance().getLat();
    }

    public static double getLng() {
        return LocationController.getInstance().getLng();
    }

    /**
     * 未定位（0）时返回空串，请求中不带该字段
     */
    public static String getLatString() {
        double lat = getLat();
        // Only an exact 0 counts as unlocated; for example, 39.9 gives "39.9".
        return lat == 0 ? "" : String.valueOf(lat);
    }

    public static String getLngString() {
        double lng = getLng();
        return lng == 0 ? "" : String.valueOf(lng);
    }
}
