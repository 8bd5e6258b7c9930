package com.didi.beatles.model.order;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 车主可抢的订单列表（driver/order/nearbylist、driver/order/matchlist）
 */
public class BtsOrderDriverList extends BtsBaseObject {

    private static final long serialVersionUID = 8805207745286934218L;

    public ArrayList<BtsOrderDriverPending> orders = new ArrayList<BtsOrderDriverPending>();

    /** 下次拉取附近订单时带上 */
    public String last_query_time;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        last_query_time = json.optString("last_query_time");
        orders = new ArrayList<BtsOrderDriverPending>();
        JSONArray array = json.optJSONArray("orders");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    orders.add(BtsOrderDriverPending.parse(obj));
                }
            }
        }
    }
}
