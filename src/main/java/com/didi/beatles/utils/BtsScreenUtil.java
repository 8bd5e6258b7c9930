package com.didi.beatles.utils;

import android.util.DisplayMetrics;

import com.didi.common.base.BaseApplication;

/**
 * 屏幕尺寸（像素）
 */
public class BtsScreenUtil {

    public static int getWidth() {
        DisplayMetrics dm = BaseApplication.getAppContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getHeight() {
        DisplayMetrics dm = BaseApplication.getAppContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
