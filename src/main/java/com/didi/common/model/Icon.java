/*
 * Parses one map icon's image URLs, their MD5s and its time window, and answers whether a given
 * moment falls inside that window.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 地图上车辆等图标：普通、高亮两张图的地址和 MD5，有效时间段（秒）
 */
public class Icon extends BaseObject {

    private static final long serialVersionUID = 1L;

    /** 图标类型：taxi、wanliu、activity ... */
    public String type = "";

    public String urlNormal = "";

    public String md5Normal = "";

    public String urlLight = "";

    public String md5Light = "";

    private long startTime;

    private long endTime;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        type = json.optString("type");
        urlNormal = json.optString("url_normal");
        md5Normal = json.optString("md5_normal");
        urlLight = json.optString("url_light");
        md5Light = json.optString("md5_light");
        startTime = json.optLong("start_time");
        endTime = json.optLong("end_time");
    }

    /**
     * 已经开始
     */
    public boolean isAvailable(long now) {
        // now must use the same unit as start_time; a missing start_time is 0, so any non-negative
        // now passes.
        return now >= startTime;
    }

    /**
     * 还没过期
     */
    public boolean isValid(long now) {
        // An end_time of 0 means no end; e.g. end 200 with now 250 gives false, and now 150 gives
        // true.
        return endTime == 0 || now <= endTime;
    }
}
