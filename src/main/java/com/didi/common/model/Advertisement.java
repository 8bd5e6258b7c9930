/*
 * Splash advertisement parsed from JSON, with its time window checked by two separate tests and a
 * bitmap that lives only at runtime.
 */
package com.didi.common.model;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * 启动页广告：图片地址、MD5 和有效时间段（秒）
 */
public class Advertisement extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String url = "";

    private String md5 = "";

    private long startTime;

    private long endTime;

    /** 下载或读出的图片，不序列化 */
    private transient Bitmap image;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        url = json.optString("url");
        md5 = json.optString("md5");
        startTime = json.optLong("start_time");
        endTime = json.optLong("end_time");
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * 还没过期
     */
    public boolean isValid(long currentTime) {
        // An endTime of 0 means no end; otherwise the end is inclusive, e.g. end 100 accepts 100
        // but not 101. currentTime must use the same unit as the server's times.
        return endTime == 0 || currentTime <= endTime;
    }

    /**
     * 已经开始
     */
    public boolean isAvailable(long currentTime) {
        // The start is inclusive. A missing start_time parses as 0, so any non-negative time
        // passes.
        return currentTime >= startTime;
    }
}
