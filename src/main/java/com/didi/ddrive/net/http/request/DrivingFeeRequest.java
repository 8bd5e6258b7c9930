/*
 * Posted to drivingFee with both the order id and the driver id.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询行驶中的费用
 */
public class DrivingFeeRequest {
    public long oid;
    public long did;
}
