/*
 * Shows centred custom toasts whose layout pairs an icon with text. Each public variant picks one
 * of three icons and a short or long duration, and the resource-id overloads resolve the text
 * first. All of them go through show, which keeps the last toast in a static field so that a new
 * one cancels the one still visible.
 */
package com.didi.common.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.common.base.BaseApplication;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

/**
 * 带图标的提示：信息、错误、完成三种，长短两种时长
 */
public class ToastHelper {

    /**
     * Last toast shown, kept only so the next call can cancel it.
     */
    private static Toast sToast;

    public static void showShortInfo(String msg) {
        show(msg, R.drawable.common_toast_icon_info, Toast.LENGTH_SHORT);
    }

    /**
     * Resolves the string through ResourcesHelper; an empty resource string shows nothing.
     */
    public static void showShortInfo(int resId) {
        showShortInfo(ResourcesHelper.getString(resId));
    }

    public static void showLongInfo(String msg) {
        show(msg, R.drawable.common_toast_icon_info, Toast.LENGTH_LONG);
    }

    public static void showLongInfo(int resId) {
        showLongInfo(ResourcesHelper.getString(resId));
    }

    public static void showShortError(String msg) {
        show(msg, R.drawable.common_toast_icon_error, Toast.LENGTH_SHORT);
    }

    public static void showShortError(int resId) {
        showShortError(ResourcesHelper.getString(resId));
    }

    public static void showLongError(String msg) {
        show(msg, R.drawable.common_toast_icon_error, Toast.LENGTH_LONG);
    }

    public static void showLongError(int resId) {
        showLongError(ResourcesHelper.getString(resId));
    }

    public static void showShortCompleted(String msg) {
        show(msg, R.drawable.common_toast_icon_complete, Toast.LENGTH_SHORT);
    }

    public static void showShortCompleted(int resId) {
        showShortCompleted(ResourcesHelper.getString(resId));
    }

    public static void showLongCompleteMessage(String msg) {
        show(msg, R.drawable.common_toast_icon_complete, Toast.LENGTH_LONG);
    }

    public static void showLongCompleteMessage(int resId) {
        showLongCompleteMessage(ResourcesHelper.getString(resId));
    }

    /**
     * 空文字不提示；新的提示替换正在显示的
     */
    private static void show(String msg, int iconResId, int duration) {
        if (TextUtil.isEmpty(msg)) {
            return;
        }
        Context context = BaseApplication.getAppContext();
        // Inflated fresh with no parent for each toast, because the view belongs to the Toast that
        // displays it.
        View view = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
        ((ImageView) view.findViewById(R.id.common_toast_icon)).setImageResource(iconResId);
        ((TextView) view.findViewById(R.id.common_toast_text)).setText(msg);
        if (sToast != null) {
            sToast.cancel();
        }
        // A new Toast is built every time, so the previous view and duration never carry over.
        sToast = new Toast(context);
        sToast.setView(view);
        sToast.setDuration(duration);
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen.
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }
}
