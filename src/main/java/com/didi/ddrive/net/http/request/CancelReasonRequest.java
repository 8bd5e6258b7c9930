package com.didi.ddrive.net.http.request;

/**
 * 查询取消行程原因
 */
public class CancelReasonRequest {
    /**
     * 场景：1 司机来接，2 司机已到达，3 司机等候中有等候费
     */
    public int scence;
}
