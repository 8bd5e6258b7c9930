/*
 * Tells subscribers whether the paid-details query succeeded.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 已支付明细查询结果
 */
public class PayedDetailEvent {
    public boolean success;

    public PayedDetailEvent(boolean success) {
        this.success = success;
    }
}
