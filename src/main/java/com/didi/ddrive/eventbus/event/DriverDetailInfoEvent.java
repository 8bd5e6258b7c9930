package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.DriverDetailInfo;

/**
 * 司机详细信息
 */
public class DriverDetailInfoEvent {
    public boolean requestSuccess;
    /**
     * Set only when requestSuccess is true.
     */
    public DriverDetailInfo detailInfo;
}
