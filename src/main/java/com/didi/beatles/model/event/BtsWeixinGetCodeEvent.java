/*
 * Immutable result of a WeChat authorization carried on the event bus; both fields are fixed by
 * the constructor.
 */
package com.didi.beatles.model.event;

/**
 * EventBus 事件（"BTS_WEIXIN_GET_CODE"）：微信授权登录的结果，成功时带回授权 code
 */
public class BtsWeixinGetCodeEvent {

    public final boolean success;

    public final String code;

    public BtsWeixinGetCodeEvent(boolean success, String code) {
        this.success = success;
        this.code = code;
    }
}
