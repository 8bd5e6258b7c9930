package com.didi.ddrive.eventbus.event;

/**
 * 订单被取消（轮询订单状态得到）
 */
public class DriverCancelEvent {
}
