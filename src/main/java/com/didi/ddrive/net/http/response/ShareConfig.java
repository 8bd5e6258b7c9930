/*
 * Settings for the share pop-up shown after payment: its delay, texts, button labels and image.
 */
package com.didi.ddrive.net.http.response;

import android.text.TextUtils;

/**
 * 支付后分享红包的配置
 */
public class ShareConfig {
    /**
     * 支付完成后弹出分享框的延时，秒
     */
    public int popLayerTime;
    public String shareTitle;
    public String shareText;
    public String shareButtonSend;
    public String shareButtonLater;
    public String layerImageUrl;

    public boolean isValid() {
        // Needs a title and a send-button label. The other texts and the image may be empty.
        return !TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareButtonSend);
    }
}
