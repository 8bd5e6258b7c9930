package com.didi.common.listener;

/**
 * 登录状态的监听
 */
public interface LoginListener {

    /**
     * 登录或退出：opType 0 为登录；phone 为之前的手机号，extra 为新的手机号
     */
    void onLogin(int opType, String phone, String extra);

    /**
     * 菜单红点变化
     */
    void onRedPoint(int redPoint);
}
