/*
 * Tells subscribers whether the cancel succeeded and, on success, the returned wait fee.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 乘客取消订单的结果
 */
public class CancelEvent {
    public boolean success;
    /**
     * 取消行程产生的等候费，没有为 0
     */
    public double waitFee;

    public CancelEvent(boolean success) {
        this.success = success;
    }
}
