/*
 * Posted to driverWaitingFee; its pid overrides the account pid in the form.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询司机等候费
 */
public class DriverWaitingFeeRequest {
    public long oid;
    public long pid;
}
