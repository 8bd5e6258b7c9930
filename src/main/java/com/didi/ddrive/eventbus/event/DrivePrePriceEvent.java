/*
 * Carries whether the fare estimate request succeeded, along with the server's estimate response.
 */
package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.DrivePrePriceResponse;

/**
 * 预估价格查询结果
 */
public class DrivePrePriceEvent {
    public boolean responseSuccess;
    public DrivePrePriceResponse response;
}
