/*
 * Carries the distance in kilometres so far and the running fee during a drive.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 代驾行驶中的实时费用
 */
public class DrivingFeeEvent {
    /**
     * 已行驶里程，公里
     */
    public double distance;
    public double fee;

    public DrivingFeeEvent(double distance, double fee) {
        this.distance = distance;
        this.fee = fee;
    }
}
