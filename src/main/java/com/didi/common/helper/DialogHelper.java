/*
 * Wraps one CommonDialog per instance and forwards the setters to it. show skips finishing
 * activities and catches runtime errors. Static methods separately manage a single app-wide
 * loading dialog kept in a static field. Opening a new one always closes the previous one, and
 * removing it clears the field even if dismiss throws. The nested listener class gives empty
 * bodies for every CommonDialog callback, so callers override only the ones they need.
 */
package com.didi.common.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.CommonDialog.ButtonType;
import com.didi.common.ui.component.CommonDialog.IconType;
import com.didi.common.util.LogUtil;

/**
 * 通用对话框的包装，另带一个全局的加载中对话框
 */
public class DialogHelper {

    /**
     * 对话框按钮回调的空实现，按需覆盖
     */
    public static abstract class DialogHelperListener implements CommonDialog.CommonDialogListener {

        @Override
        public void submit() {
        }

        @Override
        public void submitOnly() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void firstClick() {
        }

        @Override
        public void secondClick() {
        }

        @Override
        public void thirdClick() {
        }
    }

    /** 同一时间只有一个加载中对话框 */
    private static ProgressDialog sLoadingDialog;

    /**
     * Checked in show to skip activities that are finishing.
     */
    private Context mContext;

    private CommonDialog mDialog;

    /**
     * The CommonDialog is built at once, so setters can be called in any order before show.
     */
    public DialogHelper(Context context) {
        mContext = context;
        mDialog = new CommonDialog(context);
    }

    // ==================================================================//
    // ***********************加载中对话框****************************//
    // ==================================================================//

    /**
     * 显示加载中对话框，已有的先关掉
     */
    public static void loadingDialog(Context context, String message, boolean cancelable,
            DialogInterface.OnCancelListener listener) {
        // The old dialog is removed even when the new context is unusable, so a stale spinner
        // never outlives this call.
        removeLoadingDialog();
        // Showing on a finishing activity fails, so such contexts are skipped. Other non-Activity
        // contexts are tried, and any failure is caught below.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            // cancelable governs only the back key, since outside touches never cancel. A back-key
            // cancel reaches the listener.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(listener);
            dialog.show();
            // Stored only after show succeeds, so a failed show leaves the field unchanged from
            // the null set by removeLoadingDialog.
            sLoadingDialog = dialog;
        } catch (RuntimeException e) {
            LogUtil.e("loadingDialog: " + e);
        }
    }

    public static void removeLoadingDialog() {
        if (sLoadingDialog != null) {
            // Dismissing a dialog whose window is gone can throw. The error is logged and the
            // reference is still dropped.
            try {
                if (sLoadingDialog.isShowing()) {
                    sLoadingDialog.dismiss();
                }
            } catch (RuntimeException e) {
                LogUtil.e("removeLoadingDialog: " + e);
            }
            sLoadingDialog = null;
        }
    }

    public static boolean isLoadingDialogShown() {
        // A dialog the user cancelled without removeLoadingDialog stays in the field but reports
        // false here.
        return sLoadingDialog != null && sLoadingDialog.isShowing();
    }

    // ==================================================================//
    // ***********************通用对话框******************************//
    // ==================================================================//

    /**
     * null 表示不显示图标
     */
    public void setIconType(IconType type) {
        if (type == null) {
            mDialog.setIconVisible(false);
        } else {
            mDialog.setIconType(type);
        }
    }

    public void setIconVisible(boolean visible) {
        mDialog.setIconVisible(visible);
    }

    public void updatePinkIconShow(String url) {
        mDialog.updatePinkIconShow(url);
    }

    public void setButtonType(ButtonType type) {
        mDialog.setButtonType(type);
    }

    public void setTitleContent(String title, String content) {
        mDialog.setTitleContent(title, content);
    }

    /**
     * 内容分多段，每段一行
     */
    public void setTitleContent(String title, String[] contents) {
        // Joins the parts with newlines, with none before the first, so {"a","b"} gives "a\nb". A
        // null array gives empty content.
        StringBuilder sb = new StringBuilder();
        if (contents != null) {
            for (String content : contents) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(content);
            }
        }
        mDialog.setTitleContent(title, sb.toString());
    }

    public void setSubmitBtnText(String text) {
        mDialog.setSubmitBtnText(text);
    }

    public void setSubmitBtnText(int resId) {
        // Resource ids are resolved to strings here, before they reach the dialog.
        mDialog.setSubmitBtnText(ResourcesHelper.getString(resId));
    }

    public void setCancelBtnText(String text) {
        mDialog.setCancelBtnText(text);
    }

    public void setCancelBtnText(int resId) {
        mDialog.setCancelBtnText(ResourcesHelper.getString(resId));
    }

    public void setThreeBtnText(String first, String second, String third) {
        mDialog.setThreeBtnText(first, second, third);
    }

    public void setListener(CommonDialog.CommonDialogListener listener) {
        mDialog.setListener(listener);
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setCloseDialogVisiblity(boolean visible) {
        mDialog.setCloseDialogVisiblity(visible);
    }

    /**
     * 所在页面已经关闭时不显示
     */
    public void show() {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // Window errors from show are logged instead of crashing the caller.
        try {
            mDialog.show();
        } catch (RuntimeException e) {
            LogUtil.e("DialogHelper show: " + e);
        }
    }

    public void dismiss() {
        // Dismisses only when the dialog is showing, whereas cancel below calls through every
        // time.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void cancel() {
        mDialog.cancel();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
