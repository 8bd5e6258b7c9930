/*
 * Keeps at most one loading dialog and one confirm or notice dialog for the whole app, each in a
 * static field. The show methods dismiss and drop whatever dialog the field holds, then build a
 * new CommonDialog, configure it and show it, so a new prompt replaces the old one. The loading
 * dialog is instead reused for the same owning activity and is torn down by removeLoadingDialog,
 * while closeConfirm does the same for the confirm field.
 */
package com.didi.beatles.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.CommonDialog;

public class BtsDialogHelper {
    /**
     * Shared by all callers and tied to the activity it was created for.
     */
    private static ProgressDialog progressDialog;
    private static CommonDialog dialog;

    /**
     * 加载中弹窗
     */
    public static void loadingDialog(Context context, String txt, boolean canCancel, DialogInterface.OnCancelListener cancelListener) {
        // The progress dialog is reused until removeLoadingDialog clears it or a call comes from
        // another activity. While one exists for the same activity, only the message, cancelable
        // flag and cancel listener are refreshed.
        if (progressDialog != null && context != null && progressDialog.getOwnerActivity() != context) {
            removeLoadingDialog();
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            // The context must be an Activity: it is cast here and again before show, so any other
            // Context type fails with a ClassCastException.
            progressDialog.setOwnerActivity((Activity) context);
        }
        progressDialog.setMessage(txt);
        progressDialog.setCancelable(canCancel);
        progressDialog.setOnCancelListener(cancelListener);
        // For a finishing activity the dialog is configured but not shown, and the instance stays
        // held until it is removed.
        if (context != null && !((Activity) context).isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * 关闭加载中的dialog
     */
    public static void removeLoadingDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Clearing the field makes the next loadingDialog call create a fresh dialog instead
            // of reusing this one.
            progressDialog = null;
        }
    }

    /**
     * True whenever a confirm or notice dialog is held, whether or not it is showing; only
     * closeConfirm and the default OK listener reset the field to null.
     */
    public static boolean isContextVisiable() {
        if (dialog != null && dialog.getContext() != null) {
            return true;
        }
        return false;
    }

    public static void closeConfirm() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public static CommonDialog showConfirm(Context context, String titleIcon, CommonDialog.IconType type, String title, String subTitle, String checkboxText, String okBtnText, String cancelBtnText,
                                           DialogHelper.DialogHelperListener dialogListener) {
        // Any previous dialog is dismissed and dropped, so the null check below always creates a
        // new CommonDialog.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        if (dialog == null) {
            dialog = new CommonDialog(context);
        }

        // A null icon type hides the icon area; otherwise the given type is shown.
        if (type != null) {
            dialog.setIconVisible(true);
            dialog.setIconType(type);
        }else{
            dialog.setIconVisible(false);
        }

        dialog.setCheckboxVisibility(false);
        dialog.setTitleContent(title, subTitle);
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setSubmitBtnText(okBtnText);
        dialog.setCancelBtnText(cancelBtnText);
        dialog.setListener(dialogListener);
        dialog.show();
        // The pink title icon is applied only after show, and only for a non-empty titleIcon
        // string.
        if(!TextUtils.isEmpty(titleIcon)){
            dialog.updatePinkIconShow(titleIcon);
        }

        return dialog;
    }

    public static CommonDialog showConfirm(Context context, String subTitle, String okBtnText, String cancelBtnText,
                                           DialogHelper.DialogHelperListener dialogListener) {
        // A null context returns null before the held dialog is touched, so a dialog already on
        // screen stays up.
        if (context == null) {
            return null;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        if (dialog == null) {
            dialog = new CommonDialog(context);
        }
        dialog.setCheckboxVisibility(false);

        dialog.setTitleContent("", subTitle);
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setSubmitBtnText(okBtnText);
        dialog.setCancelBtnText(cancelBtnText);
        dialog.setListener(dialogListener);
        dialog.show();
        return dialog;
    }

    public static CommonDialog showConfirm(Context context, int titleId, int okBtnTextId, int cancelBtnTextId, DialogHelper.DialogHelperListener dialogListener) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        if (dialog == null) {
            dialog = new CommonDialog(context);
        }
        dialog.setCheckboxVisibility(false);

        // The texts come from string resource ids through ResourcesHelper; the context is used
        // only to build the dialog.
        dialog.setTitleContent("", ResourcesHelper.getString(titleId));
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setSubmitBtnText(ResourcesHelper.getString(okBtnTextId));
        dialog.setCancelBtnText(ResourcesHelper.getString(cancelBtnTextId));
        dialog.setListener(dialogListener);
        dialog.show();
        return dialog;
    }

    public static void showOkDialog(Context context, String content, String okbtnTxt, DialogHelper.DialogHelperListener dialogListener) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (dialog == null) {
            dialog = new CommonDialog(context);
        }
        // One-button notice: the title is null and the content fills the subtitle slot.
        dialog.setTitleContent(null, content);
        dialog.setSubmitBtnText(okbtnTxt);
        // Without a caller listener, a default one dismisses and clears the shared field on
        // submit, acting on whichever dialog the field holds at click time.
        if (dialogListener == null) {
            dialogListener = new DialogHelper.DialogHelperListener() {
                @Override
                public void submitOnly() {
                    super.submitOnly();
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = null;
                    }
                }
            };
        }
        dialog.setListener(dialogListener);
        dialog.setButtonType(CommonDialog.ButtonType.ONE);
        dialog.show();
    }

    public static void showOkDialog(Context context, int content, int okbtnTxtId, DialogHelper.DialogHelperListener dialogListener) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (dialog == null) {
            dialog = new CommonDialog(context);
        }
        dialog.setTitleContent(null, ResourcesHelper.getString(content));
        dialog.setSubmitBtnText(ResourcesHelper.getString(okbtnTxtId));
        // Same default as the string variant: submit dismisses the held dialog and clears the
        // field, so isContextVisiable turns false.
        if (dialogListener == null) {
            dialogListener = new DialogHelper.DialogHelperListener() {
                @Override
                public void submitOnly() {
                    super.submitOnly();
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = null;
                    }
                }
            };
        }
        dialog.setListener(dialogListener);
        dialog.setButtonType(CommonDialog.ButtonType.ONE);
        dialog.show();
    }
}
