/*
 * Posted to driverLocation; oid, pid and time are always sent, zeros included.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询司机位置
 */
public class DriverLocationRequest {
    public long oid;
    public long pid;
    /**
     * 上次取到的位置时间，只返回更新的位置
     */
    public long time;
}
