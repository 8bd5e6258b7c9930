package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.CancelReason;

/**
 * 取消行程原因查询结果
 */
public class CancelReasonEvent {
    /**
     * null when the query failed.
     */
    public CancelReason result;

    public CancelReasonEvent(CancelReason result) {
        this.result = result;
    }
}
