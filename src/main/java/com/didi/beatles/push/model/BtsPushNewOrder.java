/*
 * Event object posted by BtsNotifyMgr that carries only the order list type.
 */
package com.didi.beatles.push.model;

/**
 * EventBus 事件（"new_order_push"）：车主有新订单，orderListType 0 为附近订单，1 为路线匹配订单
 */
public class BtsPushNewOrder {

    public int orderListType;

    public BtsPushNewOrder(int orderListType) {
        this.orderListType = orderListType;
    }
}
