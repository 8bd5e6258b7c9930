/*
 * Ids of the orders the server deleted, as boxed Long values.
 */
package com.didi.ddrive.net.http.response;

import java.util.ArrayList;

/**
 * 删除成功的订单号
 */
public class OrderDeleteResult {
    public ArrayList<Long> orderList;
}
