package com.didi.ddrive.eventbus.event;

/**
 * 进入支付流程
 */
public class PaymentEvent {
}
