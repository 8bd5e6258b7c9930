package com.didi.ddrive.eventbus.event;

/**
 * 司机已收取现金，订单已支付
 */
public class DriverAcceptedCashEvent {
}
