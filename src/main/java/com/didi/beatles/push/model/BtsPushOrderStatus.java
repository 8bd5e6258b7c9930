/*
 * Event object posted by BtsNotifyMgr with the order id, the role and optional text;
 * showPushNotice uses the text for a notification when it is not empty.
 */
package com.didi.beatles.push.model;

/**
 * EventBus 事件（"order_status"）：订单 oid 的状态有变化，打开该订单的页面据此刷新
 */
public class BtsPushOrderStatus {

    public String oid;

    /** 0 乘客侧订单，1 车主侧订单 */
    public int role;

    /** 通知栏显示的文字，可为空 */
    public String msg;

    public BtsPushOrderStatus(String oid, int role, String msg) {
        this.oid = oid;
        this.role = role;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "BtsPushOrderStatus [oid=" + oid + ", role=" + role + ", msg=" + msg + "]";
    }
}
