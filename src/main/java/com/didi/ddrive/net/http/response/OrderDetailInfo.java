/*
 * Full order record: the driver, state and pay codes, cancel type, rating, total fee, waiting
 * time, and start and end places with coordinates. It is serializable along with its
 * DriverBriefInfo.
 */
package com.didi.ddrive.net.http.response;

import java.io.Serializable;

/**
 * 订单详情
 */
public class OrderDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public DriverBriefInfo driverInfo;
    /**
     * Raw code. Mapping it to an OrderState is left to callers.
     */
    public int orderState;
    public int payState;
    /**
     * 1、2 乘客取消，3 司机取消
     */
    public int cancelType;
    public int channel;
    public int star;
    public double totalFee;
    /**
     * 等候时间，秒
     */
    public long waitTime;
    public String startPoiName;
    public String startPoiAddress;
    public double startLat;
    public double startLng;
    public String endPoiName;
    public String endPoiAddress;
    public double endLat;
    public double endLng;
}
