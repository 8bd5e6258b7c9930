/*
 * Builds one driver pending item: parseFields reads the shared fields, and then the route and
 * passenger ids are read from the same object.
 */
package com.didi.beatles.model.order;

import org.json.JSONObject;

/**
 * 车主待处理订单列表中的一项，title、head_img_url 等为乘客的信息
 */
public class BtsOrderDriverPending extends BtsOrderPending {

    private static final long serialVersionUID = 2993516733016294401L;

    public String route_id;
    public String passenger_id;

    /**
     * json must not be null; the list parser passes only non-null objects.
     */
    public static BtsOrderDriverPending parse(JSONObject json) {
        BtsOrderDriverPending order = new BtsOrderDriverPending();
        order.parseFields(json);
        order.route_id = json.optString("route_id");
        order.passenger_id = json.optString("passenger_id");
        return order;
    }
}
