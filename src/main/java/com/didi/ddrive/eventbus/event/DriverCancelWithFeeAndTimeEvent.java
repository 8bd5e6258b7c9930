/*
 * Signals that the driver cancelled after a wait fee had accrued, with the wait time and the fee.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 司机取消行程，已产生等候费
 */
public class DriverCancelWithFeeAndTimeEvent {
    public long waitTime;
    public double waitFee;

    public DriverCancelWithFeeAndTimeEvent(long waitTime, double waitFee) {
        this.waitTime = waitTime;
        this.waitFee = waitFee;
    }
}
