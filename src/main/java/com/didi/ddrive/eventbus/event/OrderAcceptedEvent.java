/*
 * Signals that a driver accepted the order, and carries the did value.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 司机已接单
 */
public class OrderAcceptedEvent {
    public long did;
}
