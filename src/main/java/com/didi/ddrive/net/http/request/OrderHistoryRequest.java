/*
 * Posted to orderHistory; num is sent as given, zero included.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询历史订单
 */
public class OrderHistoryRequest {
    public long pid;
    public int num;
}
