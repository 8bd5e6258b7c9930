package com.didi.ddrive.eventbus.event;

/**
 * 司机取消行程，没有等候费
 */
public class DriverCancelNoFeeEvent {
}
