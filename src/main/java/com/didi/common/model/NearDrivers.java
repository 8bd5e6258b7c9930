/*
 * Parses nearby drivers for one product line, with the ETA of the nearest one, into a map keyed by
 * driver id. Each drivers entry becomes a Driver, and its locations become LocationInfo points.
 */
package com.didi.common.model;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边司机：按司机 id 存的司机位置，和最近司机的到达时间
 */
public class NearDrivers extends BaseObject {

    private static final long serialVersionUID = 1L;

    /** 产品线（出租车、专车、快车） */
    public int productId;

    /** 最近司机的到达时间（分钟）和距离（米） */
    public int eta;

    public int etaDistance;

    /** 到达时间的文字，显示在我的位置气泡上 */
    public String etaStr = "";

    public LinkedHashMap<String, Driver> drivers = new LinkedHashMap<String, Driver>();

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        productId = json.optInt("product_id");
        eta = json.optInt("eta");
        etaDistance = json.optInt("eta_distance");
        etaStr = json.optString("eta_str");
        // Clearing first makes a re-parse replace the previous drivers rather than merge with
        // them; a missing array then leaves the map empty.
        drivers.clear();
        JSONArray array = json.optJSONArray("drivers");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Driver driver = new Driver();
            driver.did = item.optString("did");
            driver.type = item.optInt("type");
            JSONArray points = item.optJSONArray("locations");
            if (points != null) {
                for (int j = 0; j < points.length(); j++) {
                    JSONObject point = points.optJSONObject(j);
                    if (point == null) {
                        continue;
                    }
                    LocationInfo info = new LocationInfo();
                    // optDouble gives NaN, not 0, when x, y or direction is missing.
                    info.x = point.optDouble("x");
                    info.y = point.optDouble("y");
                    info.direction = point.optDouble("direction");
                    info.timestamp = point.optLong("timestamp");
                    driver.locationInfo.add(info);
                }
            }
            // A repeated did replaces the earlier Driver but keeps its first position in the map's
            // order; entries without a did all share the empty key.
            drivers.put(driver.did, driver);
        }
    }
}
