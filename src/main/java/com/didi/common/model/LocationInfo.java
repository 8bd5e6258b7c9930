/*
 * Holds one position sample with motion and sensor readings; being Serializable lets a Driver and
 * its point list be serialized.
 */
package com.didi.common.model;

import java.io.Serializable;

/**
 * 司机（车辆）的一个位置点：x 经度，y 纬度
 */
public class LocationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public double x;

    public double y;

    public int type;

    public double accuracy;

    /** 方向（角度） */
    public double direction;

    /**
     * NearDrivers fills only x, y, direction and timestamp, so speed, accuracy and the sensor
     * values stay 0 for those points.
     */
    public double speed;

    public float accSpeedX;

    public float accSpeedY;

    public float accSpeedZ;

    public float angleYaw;

    public float angleRoll;

    public float anglePitch;

    /** 时间戳（秒） */
    public long timestamp;

    @Override
    public String toString() {
        return "LocationInfo [x=" + x + ", y=" + y + ", direction=" + direction + ", timestamp=" + timestamp + "]";
    }
}
