/*
 * Reads the VIP flag from the reply's nested data object; without that object isVip stays 0.
 */
package com.didi.common.model;

import org.json.JSONObject;

public class UserProperty extends BaseObject {

    public int isVip = 0;

    @Override
    public void parse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            isVip = data.optInt("is_vip");
        }
    }
}
