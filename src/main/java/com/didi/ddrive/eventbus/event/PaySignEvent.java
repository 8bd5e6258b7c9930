/*
 * Tells subscribers whether the payment signature query succeeded.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 支付签名查询结果
 */
public class PaySignEvent {
    public boolean success;

    public PaySignEvent(boolean success) {
        this.success = success;
    }
}
