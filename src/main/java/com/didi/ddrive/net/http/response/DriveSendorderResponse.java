/*
 * Result of sending an order: the new order id, or the unpaid order that blocked it, with a
 * message.
 */
package com.didi.ddrive.net.http.response;

/**
 * 发单结果
 */
public class DriveSendorderResponse {
    public long oid;
    /**
     * 存在未支付订单时不发单，返回该订单及提示
     */
    public UnpayedOrder unpayedOrder;
    public String msg;

    public static class UnpayedOrder {
        public long orderId;
    }
}
