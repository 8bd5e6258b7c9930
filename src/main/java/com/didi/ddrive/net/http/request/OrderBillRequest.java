/*
 * Posted to orderBill with oid and pid as form fields.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询待支付账单
 */
public class OrderBillRequest {
    public long oid;
    public long pid;
}
