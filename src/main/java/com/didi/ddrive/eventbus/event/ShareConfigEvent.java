package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.ShareConfig;

/**
 * 分享配置
 */
public class ShareConfigEvent {
    /**
     * null when the query failed.
     */
    public ShareConfig shareConfig;
}
