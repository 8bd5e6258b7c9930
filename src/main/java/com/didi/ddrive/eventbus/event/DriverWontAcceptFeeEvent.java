package com.didi.ddrive.eventbus.event;

/**
 * 订单已关闭，不再收取费用
 */
public class DriverWontAcceptFeeEvent {
}
