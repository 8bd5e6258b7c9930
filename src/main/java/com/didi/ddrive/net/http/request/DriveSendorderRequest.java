/*
 * Posted to driveSendorder; all eleven fields become form fields, but any null name, address,
 * phone or cityId is left out.
 */
package com.didi.ddrive.net.http.request;

/**
 * 发单
 */
public class DriveSendorderRequest {
    public long pid;
    public String phone;
    public String cityId;
    public String startPoiName;
    public String startPoiAddress;
    public double startLat;
    public double startLng;
    public String endPoiName;
    public String endPoiAddress;
    public double endLat;
    public double endLng;
}
