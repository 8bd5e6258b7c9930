/*
 * Running fee and distance for an order while the car is being driven.
 */
package com.didi.ddrive.net.http.response;

/**
 * 行驶中的费用
 */
public class DrivingFeeResponse {
    /**
     * 已行驶里程，公里
     */
    public double distance;
    public double fee;
}
