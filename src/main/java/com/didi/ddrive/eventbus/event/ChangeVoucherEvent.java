package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.ChangeVoucherResult;

/**
 * 更换抵用券的结果
 */
public class ChangeVoucherEvent {
    /**
     * null when the change failed.
     */
    public ChangeVoucherResult result;
}
