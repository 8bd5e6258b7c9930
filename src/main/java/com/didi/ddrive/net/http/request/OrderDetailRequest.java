/*
 * Posted to orderDetail with the order id as its only field.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询订单详情
 */
public class OrderDetailRequest {
    public long oid;
}
