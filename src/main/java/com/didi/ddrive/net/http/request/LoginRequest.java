/*
 * Posted to login; a null phone or ttoken is omitted from the form.
 */
package com.didi.ddrive.net.http.request;

/**
 * 代驾账号登录
 */
public class LoginRequest {
    public String phone;
    /**
     * 滴滴账号的第三方票据
     */
    public String ttoken;
}
