/*
 * Holds the outcome of a strive request: on success, the order's new state, price and passenger
 * contact details, plus the unfinished-order prompt when one is returned. It reads many of the
 * same keys as BtsOrderDriver but extends the base object directly, so it does not parse the
 * shared order or route fields.
 */
package com.didi.beatles.model.order;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

/**
 * 抢单结果（driver/order/strive），成功时带回订单的新状态
 */
public class BtsOrderDriverStriveResult extends BtsBaseObject {

    private static final long serialVersionUID = 1897602370553096120L;

    public String order_id;
    public String status;
    public String substatus;
    public int minutes_to_go;
    public String price;
    public BtsPrice price_details;
    public String passenger_id;
    public String phone_num;
    public String session_id;
    public boolean can_call;
    public boolean can_im;
    public String call_disabled_msg;
    public String im_disabled_msg;
    public String alterMessage;
    public String alterGoStr;
    public String alterCancleStr;
    public String alterGoUrl;
    /** 已有未完成订单时的提示 */
    public BtsOrderCheck btsOrderCheck;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        order_id = json.optString("order_id");
        status = json.optString("status");
        substatus = json.optString("substatus");
        // Missing numbers read as 0 and missing strings as empty.
        minutes_to_go = json.optInt("minutes_to_go");
        price = json.optString("price");
        // price_details and order_check go to helpers that return null for a missing object, so
        // both fields may be null even after a successful parse.
        price_details = BtsPrice.parse(json.optJSONObject("price_details"));
        passenger_id = json.optString("passenger_id");
        phone_num = json.optString("phone_num");
        session_id = json.optString("session_id");
        // The contact flags are true only for the value 1.
        can_call = json.optInt("can_call") == 1;
        can_im = json.optInt("can_im") == 1;
        call_disabled_msg = json.optString("call_disabled_msg");
        im_disabled_msg = json.optString("im_disabled_msg");
        alterMessage = json.optString("alter_message");
        alterGoStr = json.optString("alter_go_str");
        // alterCancleStr comes from the key alter_cancel_str, as in BtsOrderDriver.
        alterCancleStr = json.optString("alter_cancel_str");
        alterGoUrl = json.optString("alter_go_url");
        btsOrderCheck = BtsOrderCheck.parse(json.optJSONObject("order_check"));
    }
}
