/*
 * Carries the waiting time in seconds and the fee that has accrued since the driver arrived.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 司机到达后的等候费
 */
public class DriverWaitingFeeEvent {
    /**
     * 等候时间，秒
     */
    public long waitTime;
    public double waitFee;

    public DriverWaitingFeeEvent(long waitTime, double waitFee) {
        this.waitTime = waitTime;
        this.waitFee = waitFee;
    }
}
