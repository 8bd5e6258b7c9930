package com.didi.ddrive.eventbus.event;

/**
 * 司机已到达目的地
 */
public class DestinationArrivedEvent {
}
