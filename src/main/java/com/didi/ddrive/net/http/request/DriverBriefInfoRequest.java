/*
 * Posted to driverBriefInfo with the driver id as its only field.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询司机信息
 */
public class DriverBriefInfoRequest {
    public long did;
}
