/*
 * Takes the first entry of the msg array in a reply as a title and text pair; later entries are
 * ignored.
 */
package com.didi.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器消息
 */
public class ServerMessage extends BaseObject {
    public String title;
    public String message;

    @Override
    public void parse(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("msg");
        // With no msg array or an empty one, title and message keep their earlier values, null on
        // a fresh object.
        if (array == null || array.length() == 0) {
            return;
        }
        JSONObject item = array.optJSONObject(0);
        title = item.optString("title");
        message = item.optString("text");
    }

    @Override
    public String toString() {
        return "ServerMessage [title=" + title + ", message=" + message + "]";
    }
}
