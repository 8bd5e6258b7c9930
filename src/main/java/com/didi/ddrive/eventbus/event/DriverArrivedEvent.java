/*
 * Signals that the driver reached the pickup point, with coordinates.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 司机已到达上车地点
 */
public class DriverArrivedEvent {
    /**
     * 司机到达时的位置，未知时为 0
     */
    public double lat;
    public double lng;
}
