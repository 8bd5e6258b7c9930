/*
 * Reads head_url from the registration response after the base class parses the shared fields; a
 * missing key gives an empty string.
 */
package com.didi.beatles.model.role;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

/**
 * 登记昵称、性别、头像的结果，head_url 为上传后的头像地址
 */
public class BtsRegisterResult extends BtsBaseObject {

    private static final long serialVersionUID = 4069302513812604467L;

    public String head_url;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        head_url = json.optString("head_url");
    }
}
