/*
 * Callback that ListenerCollection calls with each successful fix LocationController receives.
 */
package com.didi.soso.location;

import com.tencent.map.geolocation.TencentLocation;

/**
 * 定位结果监听，通过 ListenerCollection 注册
 */
public interface LocationInterface {

    public void onLocationUpdate(TencentLocation location);
}
