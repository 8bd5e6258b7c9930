/*
 * Signals that the passenger cancelled after a wait fee accrued. The class has no fields.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 乘客取消行程，已产生等候费
 */
public class PassengerCancelWithFeeAndTimeEvent {
    public PassengerCancelWithFeeAndTimeEvent(long waitTime, double waitFee) {
    }
}
