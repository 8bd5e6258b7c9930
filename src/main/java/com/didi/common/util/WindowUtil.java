/*
 * Scales UI sizes to the current screen, reading display metrics from ResourcesHelper on each
 * call. Pixel values from the 720 x 1280 design are scaled by the screen's pixel width or height.
 * Dimen resources and whole views are scaled by how many design dp fit across or down the screen.
 * resize and resizeRecursively apply the smaller dp ratio to fixed sizes, margins, padding and
 * text size, and record each view so later calls leave it unchanged. The height setters write a
 * scaled value into existing layout params.
 */
package com.didi.common.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.common.helper.ResourcesHelper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 按屏幕尺寸缩放界面。设计稿为 720 x 1280 像素（360 x 640 dp）：
 * 代码中的像素值按设计稿像素缩放，布局和 dimen 中的值按 dp 设计缩放
 */
public class WindowUtil {

    /** 设计稿的宽高（像素） */
    private static final float DESIGN_WIDTH = 720f;
    private static final float DESIGN_HEIGHT = 1280f;

    /** 设计稿的宽高（dp） */
    private static final float DESIGN_WIDTH_DP = 360f;
    private static final float DESIGN_HEIGHT_DP = 640f;

    /** 已经缩放过的控件，不再缩放第二次 */
    private static final Map<View, Boolean> sResized = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    private static DisplayMetrics getMetrics() {
        return ResourcesHelper.getDisplayMetrics();
    }

    public static int getWindowWidth() {
        return getMetrics().widthPixels;
    }

    public static int getWindowHeight() {
        return getMetrics().heightPixels;
    }

    public static int dip2px(int dip) {
        // Adding 0.5 before the int cast rounds positive results to nearest, e.g. 3 dip at density
        // 1.5 gives (int) 5.0 = 5.
        return (int) (dip * getMetrics().density + 0.5f);
    }

    // ---------------- 设计稿像素 ----------------

    /**
     * 设计稿上的像素按屏幕宽度缩放
     */
    public static int computeScaledSize(int designPx) {
        // Example: 100 design px on a 1080 px wide screen gives 100 * 1080 / 720 = 150.
        return Math.round(designPx * getWindowWidth() / DESIGN_WIDTH);
    }

    /**
     * 设计稿上的像素按屏幕高度缩放
     */
    public static int computeScaledVerticalSize(int designPx) {
        return Math.round(designPx * getWindowHeight() / DESIGN_HEIGHT);
    }

    // ---------------- dp 设计 ----------------

    private static float getHorizontalRatio() {
        DisplayMetrics dm = getMetrics();
        // Screen width in dp over design width in dp: 1080 px at density 3 is 360 dp, ratio 1.0;
        // at density 2.5 it is 432 dp, ratio 1.2.
        return dm.widthPixels / (DESIGN_WIDTH_DP * dm.density);
    }

    private static float getVerticalRatio() {
        DisplayMetrics dm = getMetrics();
        return dm.heightPixels / (DESIGN_HEIGHT_DP * dm.density);
    }

    /**
     * 横竖比例中较小的一个，保证按比例缩放后不超出屏幕
     */
    private static float getBalancedRatio() {
        return Math.min(getHorizontalRatio(), getVerticalRatio());
    }

    public static float computeScaledDimenByHorizontalRatio(int dimenResId) {
        // The dimen value grows only when the screen is wider than 360 dp, and shrinks when it is
        // narrower.
        return ResourcesHelper.getDimension(dimenResId) * getHorizontalRatio();
    }

    public static float computeScaledDimenByVerticalRatio(int dimenResId) {
        return ResourcesHelper.getDimension(dimenResId) * getVerticalRatio();
    }

    public static float computeScaledDimenByBalancedRatio(int dimenResId) {
        return ResourcesHelper.getDimension(dimenResId) * getBalancedRatio();
    }

    private static int scale(int value, float ratio) {
        // 0、match_parent、wrap_content 保持不变
        if (value <= 0) {
            return value;
        }
        // Positive values never round down to 0: 1 px at ratio 0.4 stays 1.
        return Math.max(1, Math.round(value * ratio));
    }

    /**
     * 缩放一个控件：固定的宽高、边距、内边距和文字大小
     */
    public static void resize(View view) {
        // Marking the view before scaling means a second call returns here; without it sizes would
        // be multiplied by the ratio again.
        if (view == null || sResized.containsKey(view)) {
            return;
        }
        sResized.put(view, Boolean.TRUE);
        // One factor for both axes keeps proportions, e.g. 100 x 50 at ratio 1.1 becomes 110 x 55.
        float ratio = getBalancedRatio();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = scale(lp.width, ratio);
            lp.height = scale(lp.height, ratio);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = scale(mlp.leftMargin, ratio);
                mlp.topMargin = scale(mlp.topMargin, ratio);
                mlp.rightMargin = scale(mlp.rightMargin, ratio);
                mlp.bottomMargin = scale(mlp.bottomMargin, ratio);
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(scale(view.getPaddingLeft(), ratio), scale(view.getPaddingTop(), ratio),
                scale(view.getPaddingRight(), ratio), scale(view.getPaddingBottom(), ratio));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize is in pixels, so the size is set back in pixels: 30 px at ratio 1.1
            // becomes 33 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ratio);
        }
    }

    /**
     * 缩放控件和它的所有子控件
     */
    public static void resizeRecursively(View view) {
        if (view == null) {
            return;
        }
        // The parent is scaled before its children, each of which then gets its own resize call.
        resize(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                resizeRecursively(group.getChildAt(i));
            }
        }
    }

    /**
     * 高度设为 dimen 按竖直比例缩放后的值
     */
    public static void setHeight(View view, int dimenResId) {
        // The float is truncated, not rounded, so 45.9 becomes 45, unlike setViewHeight, which
        // rounds.
        setLayoutHeight(view, (int) computeScaledDimenByVerticalRatio(dimenResId));
    }

    /**
     * 高度设为设计稿像素按屏幕高度缩放后的值
     */
    public static void setViewHeight(View view, int designPx) {
        setLayoutHeight(view, computeScaledVerticalSize(designPx));
    }

    /**
     * Nothing happens when the view has no layout params, such as before it is added to a parent.
     */
    private static void setLayoutHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setPaddingBottom(View view, int paddingBottom) {
        // Only the bottom padding changes, set in raw pixels without scaling; view must not be
        // null.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
    }

    /**
     * 触摸点（与 view 同一父容器的坐标）落在 view 上
     */
    public static boolean intersects(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Left and top edges count as inside, right and bottom as outside, so with left 0 and
        // right 100, x = 100 misses.
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }
}
