/*
 * Writes to the Android log only when the app is debuggable, checked once through the application
 * info flags and then cached. Messages go out under a fixed tag unless the two-argument d is used.
 */
package com.didi.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.didi.common.base.BaseApplication;

/**
 * 日志工具，只在调试模式（应用可调试）下输出
 */
public class LogUtil {

    private static final String TAG = "didi";

    /**
     * A Boolean object, so null means the flag has not been computed yet.
     */
    private static Boolean sDebugMode;

    /**
     * 调试模式：应用带 android:debuggable 标志时为真
     */
    public static boolean isDebugMode() {
        if (sDebugMode == null) {
            Context context = BaseApplication.getAppContext();
            // If this runs before the application context exists, it returns false without
            // caching, so later calls try again.
            if (context == null) {
                return false;
            }
            ApplicationInfo info = context.getApplicationInfo();
            // The result is cached for the life of the process.
            sDebugMode = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return sDebugMode;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebugMode()) {
            // String.valueOf turns a null message into "null", so Log is never given a null
            // string.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isDebugMode()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isDebugMode()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
