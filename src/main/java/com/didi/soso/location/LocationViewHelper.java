/*
 * Holds the single location button in a static field and forwards calls to it. Every method does
 * nothing until setLocationView has stored a view, or after it has stored null.
 */
package com.didi.soso.location;

import com.didi.soso.location.view.LocationView;

/**
 * 首页与接驾页共用的定位按钮（MainActivity 中的 located_icon）
 */
public class LocationViewHelper {

    /** 首页按钮上边距占窗口高度的比例 */
    private static final float HOME_TOP_MARGIN_RATIO = 0.62f;

    /**
     * Static, so whichever screen sets it last owns the button.
     */
    private static LocationView locationView;

    public static void setLocationView(LocationView view) {
        locationView = view;
    }

    /**
     * 首页：按钮按窗口比例放在底部面板之上，城市变化后重新放置
     */
    public static void setViewMargin(String cityId) {
        if (locationView == null) {
            return;
        }
        // 0.62f is a float, so this calls LocationView's float setBottomMargin, not the int one
        // used for the pickup page.
        locationView.setBottomMargin(HOME_TOP_MARGIN_RATIO);
    }

    /** 接驾页：按钮贴底，distance 为下边距 */
    public static void setBottomMargin(int distance) {
        if (locationView == null) {
            return;
        }
        // distance is an int, so the int overload runs.
        locationView.setBottomMargin(distance);
    }

    public static void setChangeListener(LocationView.ChangeListener listener) {
        if (locationView == null) {
            return;
        }
        locationView.setChangeListener(listener);
    }

    public static void removeChangeListener() {
        if (locationView == null) {
            return;
        }
        locationView.removeChangeListener();
    }

    public static void showLocation() {
        if (locationView == null) {
            return;
        }
        locationView.showView();
    }

    public static void hideLocation() {
        if (locationView == null) {
            return;
        }
        locationView.hideView();
    }
}
