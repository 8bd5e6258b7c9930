/*
 * Carries the city's business and warm-up switch values for the home page.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 首页当前城市是否支持代驾
 */
public class HomepageDriveSupportcityEvent {
    /**
     * 1 开通，2 预热
     */
    public int bizSwitch;
    public int warmUpSwitch;
}
