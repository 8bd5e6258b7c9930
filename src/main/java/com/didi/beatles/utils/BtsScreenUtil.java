/*
 * Forwards width and height to the shared WindowUtil helpers and adds nothing of its own.
 */
package com.didi.beatles.utils;

import com.didi.common.util.WindowUtil;

/**
 * 屏幕尺寸（像素）
 */
public class BtsScreenUtil {

    public static int getWidth() {
        return WindowUtil.getWindowWidth();
    }

    public static int getHeight() {
        return WindowUtil.getWindowHeight();
    }
}
