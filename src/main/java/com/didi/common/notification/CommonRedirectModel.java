/*
 * Parses the redirect part of a push notification's JSON. link_type falls back to 0 when it is
 * missing. The optional web and native objects fill the two nested holders, which keep their
 * defaults (url null, type -1) when that object is absent.
 */
package com.didi.common.notification;

import org.json.JSONObject;

/**
 * 推送通知点开后的跳转：linkType 0 直接显示，1 打开网页，2 应用内跳转
 */
public class CommonRedirectModel {

    public static class WebRedirect {
        public String url;
    }

    public static class NativeRedirect {
        /** 1 打开专车；-1 没有 */
        public int type = -1;
    }

    public int linkType;

    public WebRedirect mWebRedirect = new WebRedirect();

    public NativeRedirect mNativeRedirect = new NativeRedirect();

    public CommonRedirectModel(JSONObject json) {
        linkType = json.optInt("link_type");
        JSONObject web = json.optJSONObject("web");
        if (web != null) {
            mWebRedirect.url = web.optString("url");
        }
        JSONObject nativeJson = json.optJSONObject("native");
        if (nativeJson != null) {
            mNativeRedirect.type = nativeJson.optInt("type", -1);
        }
    }
}
