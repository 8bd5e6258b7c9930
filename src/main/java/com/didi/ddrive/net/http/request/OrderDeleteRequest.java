/*
 * Posted to orderDelete; orderList travels as one joined string.
 */
package com.didi.ddrive.net.http.request;

/**
 * 删除历史订单
 */
public class OrderDeleteRequest {
    public long pid;
    /**
     * 逗号分隔的订单号
     */
    public String orderList;
}
