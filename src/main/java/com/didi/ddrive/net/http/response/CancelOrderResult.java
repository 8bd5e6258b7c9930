package com.didi.ddrive.net.http.response;

/**
 * 取消订单结果
 */
public class CancelOrderResult {
    /**
     * 取消产生的等候费，没有为 0
     */
    public double waitFee;
}
