/*
 * Waiting fee charged so far, with the waiting time that produced it.
 */
package com.didi.ddrive.net.http.response;

/**
 * 司机等候费
 */
public class DriverWaitingFeeResponse {
    public double waitFee;
    /**
     * 等候时间，秒
     */
    public long waitTime;
}
