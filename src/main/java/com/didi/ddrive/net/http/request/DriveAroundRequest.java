/*
 * Posted to driveAround; lat and lng are sent as decimal text.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询周边代驾司机
 */
public class DriveAroundRequest {
    public double lat;
    public double lng;
}
