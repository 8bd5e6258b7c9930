/*
 * Static registry for two kinds of listener, config loaded and map cleared, guarded by the class
 * lock. Add and remove are synchronized. Each notify method copies its list under the lock and
 * then calls the listeners outside it, so a callback can register or unregister without a deadlock
 * or a ConcurrentModificationException.
 */
package com.didi.beatles.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 顺风车的监听集合。通知时复制一份列表，回调中增删监听不影响本次通知
 */
public class BtsListenerHub {

    private static final List<BtsConfigListener> configListeners = new ArrayList<BtsConfigListener>();

    private static final List<BtsMapClearListener> mapClearListeners = new ArrayList<BtsMapClearListener>();

    public static synchronized void addBtsConfigListener(BtsConfigListener listener) {
        // Null and duplicate listeners are ignored, so a listener added twice is still called once
        // per notification.
        if (listener != null && !configListeners.contains(listener)) {
            configListeners.add(listener);
        }
    }

    public static synchronized void removeBtsConfigListener(BtsConfigListener listener) {
        configListeners.remove(listener);
    }

    public static void notifyConfig() {
        List<BtsConfigListener> copy;
        synchronized (BtsListenerHub.class) {
            copy = new ArrayList<BtsConfigListener>(configListeners);
        }
        // Listeners run on the caller's thread, in the order they were added.
        for (BtsConfigListener listener : copy) {
            listener.onGetConfig();
        }
    }

    public static synchronized void addBtsMapClearListener(BtsMapClearListener listener) {
        // Same rule as for config listeners: null and duplicates are skipped.
        if (listener != null && !mapClearListeners.contains(listener)) {
            mapClearListeners.add(listener);
        }
    }

    public static synchronized void removeBtsMapClearListener(BtsMapClearListener listener) {
        mapClearListeners.remove(listener);
    }

    public static void notifyMapClear() {
        List<BtsMapClearListener> copy;
        synchronized (BtsListenerHub.class) {
            copy = new ArrayList<BtsMapClearListener>(mapClearListeners);
        }
        for (BtsMapClearListener listener : copy) {
            listener.onMapClear();
        }
    }
}
