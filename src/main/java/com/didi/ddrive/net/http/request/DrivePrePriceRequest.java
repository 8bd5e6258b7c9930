/*
 * Posted to drivePrePrice; a null cityId is dropped from the form.
 */
package com.didi.ddrive.net.http.request;

/**
 * 预估价格
 */
public class DrivePrePriceRequest {
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
    public String cityId;
}
