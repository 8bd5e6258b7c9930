/*
 * Holds WeChat and Weibo share text, images and link, parsed from server JSON. The local icon and
 * the network-image flag are left for callers to set.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 活动分享的内容：微信（好友、朋友圈）和微博
 */
public class ActivityShare extends BaseObject {

    private static final long serialVersionUID = 1L;

    public String titleWX = "";

    public String contentWX = "";

    /** 微信分享的图标地址 */
    public String picWX = "";

    /** 微信分享打开的网页 */
    public String picWXUrl = "";

    public String titleWB = "";

    public String picWB = "";

    /** 大于 1 时是本地图标的资源 id，用它代替 picWX */
    public int localImg;

    /** 是否从网络加载图标 */
    public boolean isLoadNetImg = true;

    public boolean isShowSina = true;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        titleWX = json.optString("wx_title");
        contentWX = json.optString("wx_content");
        picWX = json.optString("wx_pic");
        picWXUrl = json.optString("wx_url");
        titleWB = json.optString("wb_title");
        picWB = json.optString("wb_pic");
        // An absent show_sina defaults to 1, so Sina sharing shows unless the server sends another
        // value; e.g. 0 gives false.
        isShowSina = json.optInt("show_sina", 1) == 1;
    }

    @Override
    public String toString() {
        // Lists only the string fields and localImg; isLoadNetImg and isShowSina are left out.
        return "ActivityShare [titleWX=" + titleWX + ", contentWX=" + contentWX + ", picWX=" + picWX
                + ", picWXUrl=" + picWXUrl + ", titleWB=" + titleWB + ", picWB=" + picWB + ", localImg=" + localImg
                + "]";
    }
}
