/*
 * Reuses the pending-list parsing for the orders array and also keeps last_query_time, which is an
 * empty string when the response omits it.
 */
package com.didi.beatles.model.order;

import org.json.JSONObject;

/**
 * 车主可抢的订单列表（driver/order/nearbylist、driver/order/matchlist）
 */
public class BtsOrderDriverList extends BtsOrderDriverPendingList {

    private static final long serialVersionUID = 8805207745286934218L;

    /** 下次拉取附近订单时带上 */
    public String last_query_time;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        last_query_time = json.optString("last_query_time");
    }
}
