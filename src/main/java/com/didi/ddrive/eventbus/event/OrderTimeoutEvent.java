package com.didi.ddrive.eventbus.event;

/**
 * 派单超时
 */
public class OrderTimeoutEvent {
}
