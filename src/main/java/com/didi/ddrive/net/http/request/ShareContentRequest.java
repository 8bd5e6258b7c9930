/*
 * Posted to shareContent with the order id as its only field.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询分享文案
 */
public class ShareContentRequest {
    public long oid;
}
