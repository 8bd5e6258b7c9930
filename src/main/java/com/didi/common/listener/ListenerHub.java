/*
 * Static registry of LoginListener objects that broadcasts login changes and red-dot updates. Both
 * notifications loop over a copy, so callbacks may remove listeners.
 */
package com.didi.common.listener;

import java.util.ArrayList;

/**
 * 全局的登录监听
 */
public class ListenerHub {

    private static final ArrayList<LoginListener> sLoginListeners = new ArrayList<LoginListener>();

    public static void addLoginListener(LoginListener listener) {
        // Null and duplicate registrations are ignored, so no listener is called twice for one
        // event.
        if (listener != null && !sLoginListeners.contains(listener)) {
            sLoginListeners.add(listener);
        }
    }

    public static void removeLoginListener(LoginListener listener) {
        sLoginListeners.remove(listener);
    }

    /**
     * 通知登录（退出）；监听者可以在回调中移除自己
     */
    public static void notifyLogin(int opType, String phone, String extra) {
        for (LoginListener listener : new ArrayList<LoginListener>(sLoginListeners)) {
            listener.onLogin(opType, phone, extra);
        }
    }

    /**
     * 通知菜单红点变化
     */
    public static void notifyRedPoint(int redPoint) {
        // Callers such as VoucherHelper pass the server flag straight through.
        for (LoginListener listener : new ArrayList<LoginListener>(sLoginListeners)) {
            listener.onRedPoint(redPoint);
        }
    }
}
