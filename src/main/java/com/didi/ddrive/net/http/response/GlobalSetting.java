package com.didi.ddrive.net.http.response;

/**
 * 代驾全局设置，新建的对象即默认设置
 */
public class GlobalSetting {
    /**
     * 派单等待超时，秒
     */
    public int orderWaitTimeout = 300;
}
