package com.didi.ddrive.eventbus.event;

/**
 * 乘客取消行程，已产生等候费
 */
public class PassengerCancelWithFeeAndTimeEvent {
    public long waitTime;
    public double waitFee;

    public PassengerCancelWithFeeAndTimeEvent(long waitTime, double waitFee) {
        this.waitTime = waitTime;
        this.waitFee = waitFee;
    }
}
