/*
 * Keeps a static, duplicate-free list of wait-time listeners and calls each of them, in the order
 * they were added, on notifyWaitTimeChange.
 */
package com.didi.frame.wait;

import java.util.ArrayList;

/**
 * 等待时间变化的监听集合
 */
public class WaitHelper {

    private static final ArrayList<WaitListener> sListeners = new ArrayList<WaitListener>();

    public static void add(WaitListener listener) {
        // Null and already-registered listeners are ignored, so each listener hears a change only
        // once.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void remove(WaitListener listener) {
        sListeners.remove(listener);
    }

    public static void notifyWaitTimeChange(int oldWaitTime, int newWaitTime) {
        // Iterates a copy, so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for (WaitListener listener : new ArrayList<WaitListener>(sListeners)) {
            listener.onWaitTimeChange(oldWaitTime, newWaitTime);
        }
    }
}
