/*
 * Parses a nearby-users response into UserInfo entries holding coordinate text and gender;
 * BtsDriversHelper passes the list on to the map markers.
 */
package com.didi.beatles.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 附近的车主或乘客（passenger/driver/getaround、driver/passenger/getaround）
 */
public class BtsUserAround extends BtsBaseObject {

    private static final long serialVersionUID = -4101338826045806549L;

    public ArrayList<UserInfo> users = new ArrayList<UserInfo>();

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // Replaced on every parse; a missing users array leaves it empty rather than null.
        users = new ArrayList<UserInfo>();
        JSONArray array = json.optJSONArray("users");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Array entries that are not objects are skipped.
                if (obj != null) {
                    UserInfo info = new UserInfo();
                    // Kept as strings, and missing keys become empty strings through optString;
                    // BtsUserMarker converts them with BtsParseUtil.parseDouble.
                    info.lat = obj.optString("lat");
                    info.lng = obj.optString("lng");
                    info.gender = obj.optString("gender");
                    users.add(info);
                }
            }
        }
    }

    /**
     * 地图上的一个人，lat/lng 为数字文本
     */
    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String lat;
        public String lng;
        public String gender;
    }
}
