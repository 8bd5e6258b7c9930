/*
 * Carries the recovery flag that results from the order recovery query.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 订单恢复查询结果
 */
public class OrderRecoveryEvent {
    public boolean recovery;

    public OrderRecoveryEvent(boolean recovery) {
        this.recovery = recovery;
    }
}
