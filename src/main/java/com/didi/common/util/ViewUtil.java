/*
 * Null-tolerant helpers that set a view's visibility, move a view to an absolute position within
 * its parent without resizing it, and change its clickable state for a set time before restoring
 * it through a delayed task on the UI thread handler.
 */
package com.didi.common.util;

import android.view.View;

import com.didi.common.handler.UiThreadHandler;

/**
 * 控件显示、位置和点击状态
 */
public class ViewUtil {

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void invisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 把控件移到 (left, top)，大小不变
     */
    public static void offset(View view, int left, int top) {
        // Offsets are deltas from the current edges, so moving from left 10 to left 40 shifts by
        // 30; unlike the other helpers this does not check view for null.
        view.offsetLeftAndRight(left - view.getLeft());
        view.offsetTopAndBottom(top - view.getTop());
    }

    /**
     * 暂时改变控件的可点击状态，duration 毫秒后恢复
     */
    public static void setViewClickableTemply(final boolean clickable, long duration, final View view) {
        if (view == null) {
            return;
        }
        // The prior state is captured so the delayed task restores that value.
        final boolean original = view.isClickable();
        view.setClickable(clickable);
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(original);
            }
        }, duration);
    }
}
