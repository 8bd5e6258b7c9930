/*
 * Carries a driver's brief info object to the event subscribers.
 */
package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.DriverBriefInfo;

/**
 * 司机简要信息
 */
public class DriverBriefInfoEvent {
    public DriverBriefInfo driverInfo;
}
