/*
 * Keeps the application context in a static field set in onCreate, so code with no Context of its
 * own can still reach it; until onCreate runs, getAppContext returns null.
 */
package com.didi.common.base;

import android.app.Application;
import android.content.Context;

import com.didi.common.util.LogUtil;

/**
 * 应用基类：保存应用上下文，供没有 Context 的地方使用
 */
public class BaseApplication extends Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // 用应用上下文加载的布局（评价栏、支付栏、地图气泡等）也用清单里应用的主题，而不是系统默认的深色主题
        setTheme(getApplicationInfo().theme);
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static boolean isDebugMode() {
        return LogUtil.isDebugMode();
    }
}
