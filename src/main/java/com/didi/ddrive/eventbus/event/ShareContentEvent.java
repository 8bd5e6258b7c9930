package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.ShareContent;

/**
 * 分享文案
 */
public class ShareContentEvent {
    /**
     * null when the query failed.
     */
    public ShareContent shareContent;
}
