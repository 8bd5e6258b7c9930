/*
 * Builds one passenger pending item: parseFields reads the shared fields, and then the driver id,
 * the raw departure time, the addresses, the coordinates and the city ids are read. The
 * coordinates stay strings, which BtsOrderParams copies straight into a new order.
 */
package com.didi.beatles.model.order;

import org.json.JSONObject;

/**
 * 乘客待处理订单列表中的一项，title、head_img_url 等为车主的信息
 */
public class BtsOrderPassengerPending extends BtsOrderPending {

    private static final long serialVersionUID = -5020766466802938810L;

    public String driver_id;
    public String setup_time;
    public String from_address;
    public String from_lat;
    public String from_lng;
    public String from_city_id;
    public String to_address;
    public String to_lat;
    public String to_lng;
    public String to_city_id;

    /**
     * json must not be null; BtsOrderPassengerPendingList passes only non-null objects.
     */
    public static BtsOrderPassengerPending parse(JSONObject json) {
        BtsOrderPassengerPending order = new BtsOrderPassengerPending();
        order.parseFields(json);
        order.driver_id = json.optString("driver_id");
        order.setup_time = json.optString("setup_time");
        order.from_address = json.optString("from_address");
        // A missing coordinate gives an empty string here, not 0.
        order.from_lat = json.optString("from_lat");
        order.from_lng = json.optString("from_lng");
        order.from_city_id = json.optString("from_city_id");
        order.to_address = json.optString("to_address");
        order.to_lat = json.optString("to_lat");
        order.to_lng = json.optString("to_lng");
        order.to_city_id = json.optString("to_city_id");
        return order;
    }
}
