/*
 * A plain pair of an order id and its creation time, with no logic.
 */
package com.didi.ddrive.model;

/**
 * 订单创建时间，createTime 取 SystemClock.elapsedRealtime()
 */
public class OrderCreateTime {
    public long oid;
    public long createTime;
}
