/*
 * Posted to citySupport; a null phone is left out of the form.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询城市是否开通代驾
 */
public class CitySupportRequest {
    public double lat;
    public double lng;
    public String phone;
}
