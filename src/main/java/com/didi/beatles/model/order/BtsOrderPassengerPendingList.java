/*
 * Parses the passenger's pending orders into a list, with one BtsOrderPassengerPending for each
 * object in the orders array.
 */
package com.didi.beatles.model.order;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 乘客待处理订单列表（passenger/order/getongoing）
 */
public class BtsOrderPassengerPendingList extends BtsBaseObject {

    private static final long serialVersionUID = 6437125808834110950L;

    public ArrayList<BtsOrderPassengerPending> orders = new ArrayList<BtsOrderPassengerPending>();

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // The list is replaced on every parse, so parsing again does not append to old entries;
        // without an orders array the list is empty rather than null.
        orders = new ArrayList<BtsOrderPassengerPending>();
        JSONArray array = json.optJSONArray("orders");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Entries that are not objects are skipped, so parse never receives null.
                if (obj != null) {
                    orders.add(BtsOrderPassengerPending.parse(obj));
                }
            }
        }
    }
}
