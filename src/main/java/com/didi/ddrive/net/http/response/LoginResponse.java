/*
 * Account id and session token returned by logging in.
 */
package com.didi.ddrive.net.http.response;

/**
 * 代驾账号登录结果
 */
public class LoginResponse {
    public long pid;
    public String token;
}
