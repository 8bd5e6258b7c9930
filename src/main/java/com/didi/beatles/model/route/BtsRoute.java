/*
 * Represents one saved driver route. parse() builds it from JSON, mapping server keys such as
 * from_latitude and dep_time onto shorter field names.
 */
package com.didi.beatles.model.route;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 车主的一条常用路线
 */
public class BtsRoute implements Serializable {

    private static final long serialVersionUID = -6251087512045880532L;

    public String id;
    public String from_name;
    public String from_address;
    /**
     * Coordinates stay as the strings sent by the server; no number parsing happens here.
     */
    public String from_lat;
    public String from_lng;
    public String from_city_id;
    public String to_name;
    public String to_address;
    public String to_lat;
    public String to_lng;
    public String to_city_id;
    /** 出发时间 "HH:mm" */
    public String departure_time;
    /** 是否接收该路线的订单推送 */
    public boolean recv_push_status;

    /**
     * Expects a non-null object; BtsRouteList skips null entries before calling. Missing string
     * keys become empty strings.
     */
    public static BtsRoute parse(JSONObject json) {
        BtsRoute route = new BtsRoute();
        route.id = json.optString("route_id");
        route.from_name = json.optString("from_name");
        route.from_address = json.optString("from_address");
        route.from_lat = json.optString("from_latitude");
        route.from_lng = json.optString("from_longitude");
        route.from_city_id = json.optString("from_city_id");
        route.to_name = json.optString("to_name");
        route.to_address = json.optString("to_address");
        route.to_lat = json.optString("to_latitude");
        route.to_lng = json.optString("to_longitude");
        route.to_city_id = json.optString("to_city_id");
        route.departure_time = json.optString("dep_time");
        // Pushes for this route are on only when is_listen is 1.
        route.recv_push_status = json.optInt("is_listen") == 1;
        return route;
    }
}
