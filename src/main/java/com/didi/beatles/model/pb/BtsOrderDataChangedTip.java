/*
 * Copies a protobuf order-change push into a plain object, which BtsNotifyMgr turns into an
 * order_status event.
 */
package com.didi.beatles.model.pb;

import com.didi.frame.protobuffer.BeatlesOrderDataChangedTipReq;

/**
 * 订单数据变化的推送：order_id 的订单在 user_role（0 乘客，1 车主）一侧有变化
 */
public class BtsOrderDataChangedTip {

    public String order_id;
    public Integer user_role;
    /** 通知栏显示的文字，可为空 */
    public String msg;

    public static BtsOrderDataChangedTip from(BeatlesOrderDataChangedTipReq req) {
        BtsOrderDataChangedTip tip = new BtsOrderDataChangedTip();
        tip.order_id = req.order_id;
        // A missing role becomes 0, the passenger side, so BtsNotifyMgr can unbox user_role
        // without meeting a null.
        tip.user_role = req.user_role == null ? Integer.valueOf(0) : req.user_role;
        tip.msg = req.tip;
        return tip;
    }

    @Override
    public String toString() {
        return "BtsOrderDataChangedTip [order_id=" + order_id + ", user_role=" + user_role + ", msg=" + msg + "]";
    }
}
