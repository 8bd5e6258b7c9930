/*
 * Carries whether the order detail query succeeded, and the detail info.
 */
package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.OrderDetailInfo;

/**
 * 订单详情查询结果
 */
public class OrderDetailMessage {
    public boolean responseSuccess;
    public OrderDetailInfo info;
}
