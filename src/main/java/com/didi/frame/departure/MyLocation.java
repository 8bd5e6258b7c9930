/*
 * Holds one location record read from JSON, keeping the coordinates as strings and exposing the
 * address, display name and coordinates through getters.
 */
package com.didi.frame.departure;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

public class MyLocation extends BaseObject {

    public String uid;
    public String oldAddr; // 原始逆编地址
    public String address; // 编辑后的地址，显示用
    public int score; // 热度
    public int click;
    public String lat;
    public String lng;
    public int cotype;
    public String srctag;
    public String displayName;
    public String hotName; //热点

    public String getAddress() {
        return address;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    @Override
    public void parse(JSONObject jso) {
        // Base fields are read first. The optString and optInt calls below yield an empty string
        // or 0 for missing keys instead of throwing. uid and hotName are not assigned in this
        // method.
        super.parse(jso);

        oldAddr = jso.optString("oldaddr");
        address = jso.optString("address");
        score = jso.optInt("score");
        click = jso.optInt("click");
        lat = jso.optString("lat");
        lng = jso.optString("lng");
        cotype = jso.optInt("cotype");
        srctag = jso.optString("srctag");
        displayName = jso.optString("displayname");
    }
}
