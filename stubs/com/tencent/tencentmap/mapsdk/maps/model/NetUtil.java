// Stand-in for the Tencent map SDK's web service client (the route server is not rebuilt): the one
// service asked of it, driving routes "...driving/?from=lat,lng&to=lat,lng&pass=lat,lng;...", is
// answered in process by the route server stand-in (navisdk.navigation.internal2), in the JSON the
// caller reads: polyline [lng, lat, then deltas in 1e-6 degrees], polyline_pass [lng, lat, ...],
// polyline_pass_index (indexes into the polyline array), distance in metres, time in minutes.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.content.Context;
import android.net.Uri;

import com.tencent.tencentmap.navisdk.navigation.internal2.GeoPoint;
import com.tencent.tencentmap.navisdk.navigation.internal2.MapUtil;
import com.tencent.tencentmap.navisdk.navigation.internal2.NavInfoMapService;
import com.tencent.tencentmap.navisdk.navigation.internal2.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class NetUtil {

    public static class NetResponse2 {
        public byte[] bytResponse;
    }

    public static void initNet(Context context) {
    }

    public static NetResponse2 doGet2(String url) throws JSONException {
        JSONObject answer = new JSONObject();
        Uri uri = Uri.parse(url);
        LatLng from = parse(uri.getQueryParameter("from"));
        LatLng to = parse(uri.getQueryParameter("to"));
        if (from == null || to == null) {
            answer.put("status", 310);
            answer.put("message", "from and to are needed");
        } else {
            List<GeoPoint> stops = new ArrayList<GeoPoint>();
            stops.add(MapUtil.getGeoPointFromLatLng(from));
            String passParam = uri.getQueryParameter("pass");
            if (passParam != null) {
                for (String point : passParam.split(";")) {
                    LatLng latLng = parse(point);
                    if (latLng != null) {
                        stops.add(MapUtil.getGeoPointFromLatLng(latLng));
                    }
                }
            }
            stops.add(MapUtil.getGeoPointFromLatLng(to));
            answer.put("status", 0);
            JSONArray routes = new JSONArray();
            routes.put(toJson(NavInfoMapService.planRoute(stops)));
            answer.put("result", new JSONObject().put("routes", routes));
        }
        NetResponse2 response = new NetResponse2();
        response.bytResponse = answer.toString().getBytes(Charset.forName("UTF-8"));
        return response;
    }

    private static LatLng parse(String latLng) {
        if (latLng == null) {
            return null;
        }
        String[] parts = latLng.split(",");
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject toJson(Route route) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("distance", route.distance);
        json.put("time", (route.time + 59) / 60);
        JSONArray polyline = new JSONArray();
        GeoPoint last = null;
        for (GeoPoint point : route.points) {
            if (last == null) {
                polyline.put(point.getLongitudeE6() / 1e6).put(point.getLatitudeE6() / 1e6);
            } else {
                polyline.put(point.getLongitudeE6() - last.getLongitudeE6())
                        .put(point.getLatitudeE6() - last.getLatitudeE6());
            }
            last = point;
        }
        json.put("polyline", polyline);
        if (route.passPointIndexes.length > 0) {
            JSONArray pass = new JSONArray();
            JSONArray passIndex = new JSONArray();
            for (int index : route.passPointIndexes) {
                GeoPoint point = route.points.get(index);
                pass.put(point.getLongitudeE6() / 1e6).put(point.getLatitudeE6() / 1e6);
                passIndex.put(index * 2);
            }
            json.put("polyline_pass", pass);
            json.put("polyline_pass_index", passIndex);
        }
        return json;
    }
}
