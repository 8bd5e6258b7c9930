/*
 * Reads token and pid from the login reply into private fields read through getToken and getUid;
 * missing keys give empty strings.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 登录的应答：token 和乘客 id
 */
public class CommonToken extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String token = "";

    private String uid = "";

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        token = json.optString("token");
        uid = json.optString("pid");
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
