/*
 * Builds the addresses of the designated-driver H5 pages by appending a page name to BASE_H5_URL
 * and adding URL-encoded query parameters taken from key/value pairs.
 */
package com.didi.ddrive.util;

import android.net.Uri;

/**
 * 代驾的 H5 页面地址
 */
public class DDriveH5Util {

    public static String BASE_H5_URL = "https://h5.ddrive.example/passenger/";

    /**
     * The arguments after page are read as key, value pairs. A trailing unpaired key is ignored
     * and a null value is sent as empty text. Example: build("coupon", "pid", "7", "oid", null)
     * gives the base followed by coupon?pid=7&oid=.
     */
    private static String build(String page, String... keyValues) {
        Uri.Builder builder = Uri.parse(BASE_H5_URL + page).buildUpon();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            builder.appendQueryParameter(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return builder.build().toString();
    }

    /**
     * 投诉页
     */
    public static String getComplaintUrl(String pid, String oid, String token) {
        return build("complaint", "pid", pid, "oid", oid, "token", token);
    }

    /**
     * 选择抵用券页
     */
    public static String getSelectCouponUrl(String pid, String oid, String token) {
        return build("coupon", "pid", pid, "oid", oid, "token", token);
    }

    /**
     * 计价规则页
     */
    public static String getCostRuleUrl(String lat, String lng) {
        return build("costrule", "lat", lat, "lng", lng);
    }

    /**
     * 司机详情页，hideFlag 为 2 时页面隐藏服务单量
     */
    public static String getDriverDetailUrl(String pid, String did, String token, int hideFlag) {
        // hideFlag is sent as its decimal text under the key hide.
        return build("driver", "pid", pid, "did", did, "token", token,
                "hide", String.valueOf(hideFlag));
    }

    /**
     * 代驾使用指南
     */
    public static String getUserGuideUrl(String lat, String lng) {
        return build("guide", "lat", lat, "lng", lng);
    }
}
