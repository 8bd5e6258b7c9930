/*
 * Posted to payedDetail with oid and pid as form fields.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询已支付明细
 */
public class PayedDetailRequest {
    public long oid;
    public long pid;
}
