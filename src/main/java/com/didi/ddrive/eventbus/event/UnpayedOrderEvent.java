/*
 * Carries the unpaid order found while sending an order, and the server's message.
 */
package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.DriveSendorderResponse;

/**
 * 发单时存在未支付的订单
 */
public class UnpayedOrderEvent {
    public DriveSendorderResponse.UnpayedOrder order;
    public String msg;
}
