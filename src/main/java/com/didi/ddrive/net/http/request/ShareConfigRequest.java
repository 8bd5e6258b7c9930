/*
 * Posted to shareConfig with the order id as its only field.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询分享配置
 */
public class ShareConfigRequest {
    public long oid;
}
