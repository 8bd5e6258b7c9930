package com.didi.map.modle;

import com.didi.common.model.BaseObject;

import org.json.JSONObject;

/**
 * 地址解析结果（腾讯地图 geocoder/v1）：status 为 0 时 result.location 为地址的经纬度
 */
public class SoSoGeoCoder extends BaseObject {

    private static final long serialVersionUID = 1L;

    public int status = -1;
    public String message;
    public double lat;
    public double lng;

    @Override
    public void parse(JSONObject json) {
        status = json.optInt("status", -1);
        message = json.optString("message");
        JSONObject result = json.optJSONObject("result");
        JSONObject location = result == null ? null : result.optJSONObject("location");
        if (location != null) {
            lat = location.optDouble("lat");
            lng = location.optDouble("lng");
        }
    }
}
