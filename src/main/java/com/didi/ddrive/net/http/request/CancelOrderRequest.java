package com.didi.ddrive.net.http.request;

/**
 * 乘客取消订单
 */
public class CancelOrderRequest {
    public long oid;
    public long pid;
    public int reasonId;
    public String content;
    /**
     * 0 派单中取消，1 司机已接单，2 司机已到达，3 已产生等候费
     */
    public int cancelType;
}
