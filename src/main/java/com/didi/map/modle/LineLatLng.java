/*
 * Parses the route string into an ordered list of points. Each parse replaces the list and
 * silently skips any segment that is not a valid pair.
 */
package com.didi.map.modle;

import com.didi.common.model.BaseObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 起终点之间的路线（geo/route）。route 为 "经度,纬度;经度,纬度;..."，与请求的起终点格式相同
 */
public class LineLatLng extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * The order follows the route string, and the list is emptied on every parse.
     */
    public List<LatLng> latlngList = new ArrayList<LatLng>();

    /**
     * A point that does not parse is dropped.
     */
    @Override
    public void parse(JSONObject json) {
        // Cleared first, so parsing a second response does not append to the first route.
        latlngList.clear();
        // optString gives an empty string when the key is missing, which leaves the list empty.
        String route = json.optString("route");
        if (route.length() == 0) {
            return;
        }
        for (String point : route.split(";")) {
            String[] lngLat = point.split(",");
            // Also drops the empty segment left by a trailing ";". Fields after the second one are
            // ignored.
            if (lngLat.length < 2) {
                continue;
            }
            try {
                // Longitude comes first in the string, so "116.3,39.9" becomes LatLng(39.9,
                // 116.3).
                latlngList.add(new LatLng(Double.parseDouble(lngLat[1].trim()), Double.parseDouble(lngLat[0].trim())));
            } catch (NumberFormatException e) {
            }
        }
    }
}
