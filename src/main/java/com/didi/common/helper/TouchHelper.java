/*
 * Reads the device's touch slop and minimum fling velocity, scaled to pixels for the screen
 * density, through the application context.
 */
package com.didi.common.helper;

import android.view.ViewConfiguration;

import com.didi.common.base.BaseApplication;

/**
 * 触摸的系统阈值
 */
public class TouchHelper {

    public static int getTouchSlop() {
        return ViewConfiguration.get(BaseApplication.getAppContext()).getScaledTouchSlop();
    }

    public static int getScaledMinimumFlingVelocity() {
        return ViewConfiguration.get(BaseApplication.getAppContext()).getScaledMinimumFlingVelocity();
    }
}
