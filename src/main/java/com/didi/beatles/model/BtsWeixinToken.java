/*
 * Holds the access token and openid from the WeChat login token response; parse fills both, and
 * either one is an empty string when its key is missing.
 */
package com.didi.beatles.model;

import org.json.JSONObject;

/**
 * 微信授权登录换取的 access_token（微信接口的原样字段）
 */
public class BtsWeixinToken extends BtsBaseObject {

    private static final long serialVersionUID = 6839007367787826413L;

    public String access_token;
    public String openid;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        access_token = json.optString("access_token");
        openid = json.optString("openid");
    }
}
