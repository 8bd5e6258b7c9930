/*
 * One nearby driver, given only as a latitude and longitude.
 */
package com.didi.ddrive.net.http.response;

/**
 * 周边的一个代驾司机
 */
public class NearByDriveInfo {
    public double lat;
    public double lng;
}
