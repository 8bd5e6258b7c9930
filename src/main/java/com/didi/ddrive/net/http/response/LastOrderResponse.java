/*
 * Latest order of the account: driver id, order id and raw state code.
 */
package com.didi.ddrive.net.http.response;

/**
 * 最近一个代驾订单
 */
public class LastOrderResponse {
    public long did;
    public long oid;
    public int orderState;
}
