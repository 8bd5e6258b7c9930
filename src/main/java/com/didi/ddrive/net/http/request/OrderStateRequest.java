/*
 * Posted to orderState with oid plus pid, which overrides the account pid.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询订单状态
 */
public class OrderStateRequest {
    public long oid;
    public long pid;
}
