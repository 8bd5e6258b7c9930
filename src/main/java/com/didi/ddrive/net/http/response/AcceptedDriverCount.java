/*
 * Filled from the reply's data object; both fields are copied into AcceptedDriverCountEvent.
 */
package com.didi.ddrive.net.http.response;

/**
 * 抢单中已接单的司机数
 */
public class AcceptedDriverCount {
    public int num;
    public String toast;
}
