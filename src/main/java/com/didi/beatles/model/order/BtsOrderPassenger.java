/*
 * Adds the passenger side of an order detail to the shared BtsOrder fields: driver and car
 * details, the city ids and the raw departure time used when rebuilding an order, the price
 * object, the waiting progress and the unfinished-order prompt. The shared fields are parsed
 * first, and then these keys are read from the same object.
 */
package com.didi.beatles.model.order;

import org.json.JSONObject;

/**
 * 乘客侧订单（passenger/order/create、passenger/order/getinfo）。
 * status：0 等待车主应答（substatus 1 无人应答），1 车主已接单，2 待支付，3 待评价，4 已完结，5 已取消。
 * nick_name、head_img_url 等为车主的信息。
 */
public class BtsOrderPassenger extends BtsOrder {

    private static final long serialVersionUID = 3126960633532187433L;

    public String driver_id;
    public String car_auth_status;
    /** 车辆信息，例如车型与车牌 */
    public String car_desc;

    public String from_city_id;
    public String to_city_id;
    /** 出发时间，"yyyy-MM-dd HH:mm:ss" */
    public String setup_time;

    public BtsPrice btsPrice;

    /** 已通知的车主数 */
    public int to_driver_num;
    /** 等待应答剩余分钟数 */
    public int left_minutes;
    /** 等待应答的总分钟数 */
    public int offset_time;
    public String wait_op_string2;

    public String order_cancel_desc;

    /** 已有未完成订单时的提示（errno 97000） */
    public BtsOrderCheck btsOrderCheck;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        driver_id = json.optString("driver_id");
        car_auth_status = json.optString("car_auth_status");
        car_desc = json.optString("car_desc");
        from_city_id = json.optString("from_city_id");
        to_city_id = json.optString("to_city_id");
        setup_time = json.optString("setup_time");
        // Unlike the driver side, price is an object here, and btsPrice is null when it is missing
        // or is not an object.
        btsPrice = BtsPrice.parse(json.optJSONObject("price"));
        to_driver_num = json.optInt("to_driver_num");
        // Missing waiting counts read as 0.
        left_minutes = json.optInt("left_minutes");
        offset_time = json.optInt("offset_time");
        wait_op_string2 = json.optString("wait_op_string2");
        order_cancel_desc = json.optString("order_cancel_desc");
        btsOrderCheck = BtsOrderCheck.parse(json.optJSONObject("order_check"));
    }
}
