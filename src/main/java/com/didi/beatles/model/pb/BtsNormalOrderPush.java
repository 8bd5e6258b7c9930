/*
 * Copies a protobuf push about a new order on a driver's route into a plain object;
 * BtsNotificationUtils builds a notification from it.
 */
package com.didi.beatles.model.pb;

import com.didi.frame.protobuffer.BeatlesNormalOrderPushReq;

/**
 * 车主路线上的新订单推送
 */
public class BtsNormalOrderPush {

    public String order_id;
    public String route_id;
    public String from_name;
    public String to_name;
    public String msg;

    public static BtsNormalOrderPush from(BeatlesNormalOrderPushReq req) {
        BtsNormalOrderPush push = new BtsNormalOrderPush();
        push.order_id = req.order_id;
        push.route_id = req.route_id;
        push.from_name = req.from_name;
        push.to_name = req.to_name;
        // The protobuf field tip becomes msg. No defaults are applied, so any field may be null
        // when the message lacks it.
        push.msg = req.tip;
        return push;
    }

    @Override
    public String toString() {
        return "BtsNormalOrderPush [order_id=" + order_id + ", route_id=" + route_id + ", msg=" + msg + "]";
    }
}
