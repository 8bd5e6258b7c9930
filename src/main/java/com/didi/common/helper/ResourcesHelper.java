/*
 * Static shortcuts that fetch strings, arrays, colors, drawables, dimensions and display metrics
 * from the application context's Resources, so callers need no Context of their own.
 */
package com.didi.common.helper;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.didi.common.base.BaseApplication;

/**
 * 从应用上下文取资源
 */
public class ResourcesHelper {

    /**
     * Looked up anew on each call, so BaseApplication's context must be available before any
     * helper here runs.
     */
    private static Resources getResources() {
        return BaseApplication.getAppContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * formatArgs fill the string's format specifiers, e.g. "%1$d km" with 3 gives "3 km".
     */
    public static String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return getResources().getColorStateList(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }
}
