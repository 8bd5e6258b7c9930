package com.didi.ddrive.net.http.request;

/**
 * 查询登录用户最近的代驾订单
 */
public class LastOrderRequest {
}
