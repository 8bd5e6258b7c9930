/*
 * Reads the tticket value into token, which stays empty when the key is missing.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * Passport 换取的第三方 token
 */
public class CommonPassPortTTicket extends BaseObject {

    private static final long serialVersionUID = 1L;

    public String token = "";

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        token = json.optString("tticket");
    }
}
