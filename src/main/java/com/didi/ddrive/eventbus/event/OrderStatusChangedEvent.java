/*
 * Carries the order's new state after a status change, set through the constructor.
 */
package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.model.OrderState;

/**
 * 订单状态已变化
 */
public class OrderStatusChangedEvent {
    public OrderState currentStatus;

    public OrderStatusChangedEvent(OrderState currentStatus) {
        this.currentStatus = currentStatus;
    }
}
