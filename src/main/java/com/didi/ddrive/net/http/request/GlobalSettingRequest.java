/*
 * Posted to globalSetting; an unset cityId is sent as "0".
 */
package com.didi.ddrive.net.http.request;

/**
 * 查询代驾全局设置
 */
public class GlobalSettingRequest {
    public int cityId;
}
