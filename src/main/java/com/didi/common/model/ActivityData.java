/*
 * Parses a menu activity entry's title, code, picture URL and redirect URL from a server JSON
 * object.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 菜单里的活动入口
 */
public class ActivityData extends BaseObject {

    private static final long serialVersionUID = 1L;

    public String activityTitle = "";

    public String code = "";

    /** 入口图片 */
    public String picUrl = "";

    /** 点击后打开的网页 */
    public String redirect = "";

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // optString yields an empty string for absent keys, so no field ends up null.
        activityTitle = json.optString("title");
        code = json.optString("code");
        picUrl = json.optString("pic_url");
        redirect = json.optString("redirect");
    }
}
