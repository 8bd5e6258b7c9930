/*
 * Posted to contactDriver with the passenger's position as lat and lng.
 */
package com.didi.ddrive.net.http.request;

/**
 * 乘客联系司机时上报位置
 */
public class ContactDriverRequest {
    public long pid;
    public long oid;
    public double lat;
    public double lng;
}
