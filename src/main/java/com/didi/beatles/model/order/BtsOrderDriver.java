/*
 * Adds what the driver sees to the shared order fields: the departure countdown, the price, the
 * passenger's identity, the cancel confirmation texts, the driver's own route and the prompt
 * returned when confirming arrival fails. Parsing runs the shared BtsOrder step first and then
 * reads these keys from the same object.
 */
package com.didi.beatles.model.order;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 车主侧订单详情（driver/order/getinfo、driver/order/confirmarrive）。
 * status：0 待抢，1 已抢待送达，2 待支付，3 待评价，4 已完结，5 已取消；substatus 细分各状态。
 */
public class BtsOrderDriver extends BtsOrder {

    private static final long serialVersionUID = -6904322412575071622L;

    /** 距出发的分钟数 */
    public int minutesToGo;
    public String price;
    public BtsPrice priceDetails;
    public String freePayDescription;

    public String passenger_id;
    public String auth_status;

    /** 取消订单前的确认提示 */
    public String alterMessage;
    public String alterGoStr;
    public String alterCancleStr;
    public String alterGoUrl;

    public String orderCancelDesc;

    /** 车主路线，route_id 为空或 "0" 时没有路线 */
    public String route_id;
    public String route_from_name;
    public String route_from_address;
    public double route_from_lat;
    public double route_from_lng;
    public String route_to_name;
    public String route_to_address;
    public double route_to_lat;
    public double route_to_lng;
    /** 抢单时车主所在位置 */
    public double route_strive_lat;
    public double route_strive_lng;

    /** 送达失败时需要确认的提示（errno 21005 等） */
    public String alert_msg;
    public String alert_cancel_text;
    public String alert_go_text;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // A missing minutes_to_go reads as 0.
        minutesToGo = json.optInt("minutes_to_go");
        price = json.optString("price");
        // priceDetails is null when price_details is absent, while price keeps the plain text, so
        // code that reads priceDetails has to check it for null.
        priceDetails = BtsPrice.parse(json.optJSONObject("price_details"));
        freePayDescription = json.optString("free_pay_description");
        passenger_id = json.optString("passenger_id");
        auth_status = json.optString("auth_status");
        alterMessage = json.optString("alter_message");
        alterGoStr = json.optString("alter_go_str");
        // alterCancleStr is read from the key alter_cancel_str.
        alterCancleStr = json.optString("alter_cancel_str");
        alterGoUrl = json.optString("alter_go_url");
        orderCancelDesc = json.optString("order_cancel_desc");
        // An absent route_id becomes an empty string, which the field comment counts as no route,
        // the same as "0".
        route_id = json.optString("route_id");
        route_from_name = json.optString("route_from_name");
        route_from_address = json.optString("route_from_address");
        // Route and strive coordinates fall back to 0, just like the shared order coordinates.
        route_from_lat = json.optDouble("route_from_lat", 0);
        route_from_lng = json.optDouble("route_from_lng", 0);
        route_to_name = json.optString("route_to_name");
        route_to_address = json.optString("route_to_address");
        route_to_lat = json.optDouble("route_to_lat", 0);
        route_to_lng = json.optDouble("route_to_lng", 0);
        route_strive_lat = json.optDouble("route_strive_lat", 0);
        route_strive_lng = json.optDouble("route_strive_lng", 0);
        alert_msg = json.optString("alert_msg");
        alert_cancel_text = json.optString("alert_cancel_text");
        alert_go_text = json.optString("alert_go_text");
    }

    /**
     * 返回中带有需要确认的提示
     */
    public boolean isAlertMsgShow() {
        // TextUtils.isEmpty is true for both null and "", so this returns false before parsing and
        // also when alert_msg was missing.
        return !TextUtils.isEmpty(alert_msg);
    }
}
