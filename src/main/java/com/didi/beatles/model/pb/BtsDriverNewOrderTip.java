/*
 * Copies a protobuf new-order tip for drivers into a plain object, mapping the tip field to msg.
 */
package com.didi.beatles.model.pb;

import com.didi.frame.protobuffer.BeatlesDriverNewOrderTipReq;

/**
 * 车主有新订单的提示：order_list_type 0 为附近订单，1 为路线匹配订单
 */
public class BtsDriverNewOrderTip {

    public Integer order_list_type;
    public String msg;

    public static BtsDriverNewOrderTip from(BeatlesDriverNewOrderTipReq req) {
        BtsDriverNewOrderTip tip = new BtsDriverNewOrderTip();
        // An absent list type becomes 0, so order_list_type is never null after from() and callers
        // can unbox it.
        tip.order_list_type = req.order_list_type == null ? Integer.valueOf(0) : req.order_list_type;
        tip.msg = req.tip;
        return tip;
    }

    @Override
    public String toString() {
        return "BtsDriverNewOrderTip [order_list_type=" + order_list_type + ", msg=" + msg + "]";
    }
}
