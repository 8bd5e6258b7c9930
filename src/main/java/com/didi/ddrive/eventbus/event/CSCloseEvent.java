package com.didi.ddrive.eventbus.event;

/**
 * 客服关闭了待支付的订单
 */
public class CSCloseEvent {
}
