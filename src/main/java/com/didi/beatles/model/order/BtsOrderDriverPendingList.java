/*
 * Parses the driver's pending orders into a list, creating one BtsOrderDriverPending for each
 * object in the orders array.
 */
package com.didi.beatles.model.order;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 车主待处理订单列表（driver/order/getongoing）
 */
public class BtsOrderDriverPendingList extends BtsBaseObject {

    private static final long serialVersionUID = -1359530244716930370L;

    public ArrayList<BtsOrderDriverPending> orders = new ArrayList<BtsOrderDriverPending>();

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // A fresh list is made on each parse, so parsing again replaces the entries instead of
        // appending, and a missing orders array leaves the list empty rather than null.
        orders = new ArrayList<BtsOrderDriverPending>();
        JSONArray array = json.optJSONArray("orders");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, which keeps null out of
                // BtsOrderDriverPending.parse.
                if (obj != null) {
                    orders.add(BtsOrderDriverPending.parse(obj));
                }
            }
        }
    }
}
