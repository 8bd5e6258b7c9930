/*
 * Posted to acceptedDriverCount; oid is the only field in the form.
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询抢单中已接单的司机数
 */
public class AcceptedDriverCountRequest {
    public long oid;
}
