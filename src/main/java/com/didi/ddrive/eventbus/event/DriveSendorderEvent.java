/*
 * Carries the send-order outcome together with the server response it came from.
 */
package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.DriveSendorderResponse;

/**
 * 发单结果
 */
public class DriveSendorderEvent {
    public boolean success;
    public DriveSendorderResponse response;
}
