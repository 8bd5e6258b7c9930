/*
 * Shows alert text as a one-button info dialog on whichever activity is registered, keeping at
 * most one such dialog open at a time.
 */
package com.didi.ddrive.managers;

import android.app.Activity;
import android.text.TextUtils;

import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.CommonDialog;
import com.garvidor.didi.psnger.R;

/**
 * 代驾长连接推来的提醒，弹在主界面上。主界面在前台时登记，退出时注销。
 */
public class DDriveAlertManager {

    private static DDriveAlertManager sInstance;

    /**
     * Set by register and cleared by unregister. showAlert does nothing while it is null.
     */
    private Activity mActivity;
    /**
     * The dialog currently shown, or null. It is kept so that the next alert or unregister can
     * close it.
     */
    private DialogHelper mDialog;

    private DDriveAlertManager() {
    }

    public static synchronized DDriveAlertManager getInstance() {
        if (sInstance == null) {
            sInstance = new DDriveAlertManager();
        }
        return sInstance;
    }

    public void register(Activity activity) {
        mActivity = activity;
    }

    public void unregister() {
        // Any open alert is closed before the activity is dropped, so no dialog outlives the
        // registration.
        dismiss();
        mActivity = null;
    }

    /**
     * Shows the text in a one-button dialog on the registered activity, replacing an alert still
     * showing. Without an activity, or for empty text, nothing is shown.
     */
    public void showAlert(String text) {
        if (mActivity == null || mActivity.isFinishing() || TextUtils.isEmpty(text)) {
            return;
        }
        dismiss();
        mDialog = new DialogHelper(mActivity);
        mDialog.setTitleContent(null, text);
        mDialog.setIconType(CommonDialog.IconType.INFO);
        mDialog.setButtonType(CommonDialog.ButtonType.ONE);
        mDialog.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialog.show();
    }

    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
