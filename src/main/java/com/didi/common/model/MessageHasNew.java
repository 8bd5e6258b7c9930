/*
 * Reads the newmsg count from the reply; a missing key gives 0.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 消息中心的新消息数
 */
public class MessageHasNew extends BaseObject {

    private static final long serialVersionUID = 1L;

    public int newmsg;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        newmsg = json.optInt("newmsg");
    }
}
