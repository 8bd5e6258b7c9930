/*
 * Current order state and pay state codes, with the id of the assigned driver.
 */
package com.didi.ddrive.net.http.response;

/**
 * 订单状态
 */
public class OrderStateResponse {
    public int state;
    public int payState;
    public long did;
}
