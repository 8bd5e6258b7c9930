/*
 * Gives static access to one Handler on the main looper, for posting work to the UI thread from
 * anywhere.
 */
package com.didi.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class UiThreadHandler {
    private static Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Tag used only by postOnceDelayed to find its own pending posts.
     */
    private static Object token = new Object();


    public final static Handler getUiHandler() {
        return uiHandler;
    }

    public final static boolean post(Runnable r) {
        if (uiHandler == null) {
            return false;
        }

        return uiHandler.post(r);
    }

    public final static boolean postDelayed(Runnable r, long delayMs) {
        if (uiHandler == null) {
            return false;
        }

        return uiHandler.postDelayed(r, delayMs);
    }

    /**
     * Drops any pending copy of r posted with the token first, so repeated calls within the delay
     * leave one pending run, whose delay restarts at the last call.
     */
    public final static boolean postOnceDelayed(Runnable r, long delayMs) {
        if (uiHandler == null) {
            return false;
        }

        uiHandler.removeCallbacks(r, token);
        // posted with the token so that the next call can drop this pending one
        return uiHandler.postAtTime(r, token, SystemClock.uptimeMillis() + delayMs);
    }

    /**
     * Removes every pending post of r, with or without the token.
     */
    public static void removeCallbacks(Runnable r) {
        if (uiHandler == null) {
            return;
        }

        uiHandler.removeCallbacks(r);
    }
}
