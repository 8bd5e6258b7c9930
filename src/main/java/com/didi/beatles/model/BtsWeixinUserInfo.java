/*
 * Holds the nickname and sex from a WeChat user-info response; a missing nickname parses as an
 * empty string and a missing sex as 0.
 */
package com.didi.beatles.model;

import org.json.JSONObject;

/**
 * 微信用户信息（微信接口的原样字段），sex 1 为男，2 为女
 */
public class BtsWeixinUserInfo extends BtsBaseObject {

    private static final long serialVersionUID = -2687211146541418166L;

    public String nickname;
    public int sex;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        nickname = json.optString("nickname");
        sex = json.optInt("sex");
    }
}
