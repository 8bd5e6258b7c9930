/*
 * Posted to voucherEntrance; an unset cityId goes out as "0".
 */
package com.didi.ddrive.net.http.request;

/**
 * 进入代驾首页时领取抵用券
 */
public class VoucherEntranceRequest {
    public long pid;
    public int cityId;
}
