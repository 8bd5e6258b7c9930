/*
 * Reads the nick string of a random-nickname response after the base class parses the common
 * fields; a missing key gives an empty string.
 */
package com.didi.beatles.model.role;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

/**
 * 随机昵称
 */
public class BtsRandNickname extends BtsBaseObject {

    private static final long serialVersionUID = -4465327196862683101L;

    public String nick;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        nick = json.optString("nick");
    }
}
