/*
 * One driver location sample with its time.
 */
package com.didi.ddrive.net.http.response;

/**
 * 司机位置
 */
public class Position {
    public double lat;
    public double lng;
    public long time;
}
