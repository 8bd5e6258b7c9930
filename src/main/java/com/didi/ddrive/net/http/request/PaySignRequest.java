/*
 * Posted to paySign; channel and voucherId are sent even when zero.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询支付签名
 */
public class PaySignRequest {
    public long oid;
    public long pid;
    /**
     * 支付渠道，未选择为 0
     */
    public int channel;
    public long voucherId;
}
