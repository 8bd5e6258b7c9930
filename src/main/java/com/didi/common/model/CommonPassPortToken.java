/*
 * Reads the ticket value from the reply into a private token that getToken exposes, empty when
 * missing.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * Passport 短信验证码登录的应答：登录票据
 */
public class CommonPassPortToken extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String token = "";

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        token = json.optString("ticket");
    }

    public String getToken() {
        return token;
    }
}
