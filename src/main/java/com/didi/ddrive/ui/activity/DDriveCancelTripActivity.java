/*
 * Cancel-trip page that collects a reason and text, asks for confirmation, and sends the cancel
 * through CancelManager. The passenger's result is reported back through setResult. While the page
 * is open it also listens on the event bus for driver-side cancels and turns each into a result
 * code. On create, the page registers itself on DDriveWaitForArrivalFragment and on the event bus.
 * onDestroy and onBackPressed both clear that static reference only if it still points to this
 * page. All dialogs share the mDialog field, so at most one of them is kept at a time.
 */
package com.didi.ddrive.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.CancelEvent;
import com.didi.ddrive.eventbus.event.DriverCancelNoFeeEvent;
import com.didi.ddrive.eventbus.event.DriverCancelWithFeeAndTimeEvent;
import com.didi.ddrive.eventbus.event.DriverWontAcceptFeeEvent;
import com.didi.ddrive.helper.DDriveCancelTripViewHelper;
import com.didi.ddrive.managers.CancelManager;
import com.didi.ddrive.model.CancelReasonBean;
import com.didi.ddrive.net.http.response.Item;
import com.didi.ddrive.ui.component.DDriveCancelTripView;
import com.didi.ddrive.ui.component.DialogListener;
import com.didi.ddrive.ui.fragment.DDriveWaitForArrivalFragment;
import com.garvidor.didi.psnger.R;

/**
 * 代驾取消行程页：乘客选择或填写原因后取消，结果带回等待页。
 * RESULT_OK 带 extra_wait_fee 表示乘客已取消；带 extra_driver_cancel_type 表示页面打开期间司机取消了行程：
 * 1 需要支付等候费，2 重新发单，3 只关闭订单。
 */
public class DDriveCancelTripActivity extends Activity {

    private static final String TAG = "DDriveCancelTripActivity";

    /**
     * Serialized CancelReasonBean with the reasons to offer.
     */
    public static final String EXTRA_DATA = "cancel_trip_driver_data";
    /**
     * Notice text shown on the page.
     */
    public static final String EXTRA_TITLE = "cancel_trip_driver_title";
    /**
     * Cancel type passed unchanged to CancelManager, 0 when missing.
     */
    public static final String EXTRA_TYPE = "cancel_trip_driver_type";
    public static final String EXTRA_WAIT_FEE = "extra_wait_fee";
    public static final String EXTRA_DRIVER_CANCEL_TYPE = "extra_driver_cancel_type";

    /**
     * May be null when the extra is missing. reasonTexts and doCancel both handle that.
     */
    private CancelReasonBean mReasons;
    private int mCancelType;
    /**
     * One manager per page. Its result comes back as a CancelEvent.
     */
    private CancelManager mCancelManager = new CancelManager();
    /**
     * The only dialog kept. Each new dialog dismisses the old one first, so they never stack.
     */
    private DialogHelper mDialog;

    private DDriveCancelTripView.CancelTripListener mListener = new DDriveCancelTripView.CancelTripListener() {

        @Override
        public void onReasonCheck() {
        }

        @Override
        public void onConfirm() {
            // A preset reason or some text is needed before the confirm dialog is offered.
            if (TextUtil.isEmpty(DDriveCancelTripViewHelper.getReasonTitle().trim())
                    && TextUtil.isEmpty(DDriveCancelTripViewHelper.getRemarkContent().trim())) {
                ToastHelper.showShortInfo(R.string.ddrive_please_select_reason);
                return;
            }
            // Placed after the reason check, so a tap without a reason always gets the toast.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            showReConfirmDialog();
        }

        @Override
        public void onCancel() {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides in. onBackPressed uses the matching slide-back pair.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        Intent intent = getIntent();
        mReasons = (CancelReasonBean) intent.getSerializableExtra(EXTRA_DATA);
        mCancelType = intent.getIntExtra(EXTRA_TYPE, 0);

        // The view registers itself with DDriveCancelTripViewHelper.
        DDriveCancelTripView view = new DDriveCancelTripView(this);
        setContentView(view);

        setTitleBar();
        // One text per reason, in list order, so the index the helper reports later points into
        // mReasons.reasons.
        DDriveCancelTripViewHelper.setCancelTripReasons(reasonTexts(), mListener);
        DDriveCancelTripViewHelper.setCancelTripNotice(intent.getStringExtra(EXTRA_TITLE));

        // Lets the waiting screen close this page when it resends the order.
        DDriveWaitForArrivalFragment.cancelTripActivity = this;
        // Registered last, so the driver-cancel handlers only run after the view and helper are
        // ready.
        EventManager.registEventBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered on destroy, so events no longer reach a dead page.
        EventManager.unRegistEventBus(this);
        // Removes the loading dialog if the page goes away before a CancelEvent arrives.
        DialogHelper.removeLoadingDialog();
        // Cleared only if still this page, so a newer cancel page stays registered.
        if (DDriveWaitForArrivalFragment.cancelTripActivity == this) {
            DDriveWaitForArrivalFragment.cancelTripActivity = null;
        }
    }

    private void setTitleBar() {
        DDriveCancelTripViewHelper.getTitleBar().setTitle(R.string.ddrive_cancel_trip);
        DDriveCancelTripViewHelper.getTitleBar().setLeftDrawable(
                R.drawable.common_title_bar_btn_back_selector, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        DDriveCancelTripViewHelper.getTitleBar().hideRight();
    }

    /**
     * Empty array when there are no reasons. A null text becomes "", so the view never gets a null
     * entry.
     */
    private String[] reasonTexts() {
        if (mReasons == null || mReasons.reasons == null) {
            return new String[0];
        }
        String[] texts = new String[mReasons.reasons.size()];
        for (int i = 0; i < texts.length; i++) {
            String text = mReasons.reasons.get(i).text;
            texts[i] = text == null ? "" : text;
        }
        return texts;
    }

    private void showReConfirmDialog() {
        // Dismisses whatever dialog is open before showing the confirm dialog.
        dismissDialog();
        mDialog = new DialogHelper(this);
        mDialog.setTitleContent(null, ResourcesHelper.getString(R.string.ddrive_cancel_trip_reconfirm));
        mDialog.setIconType(CommonDialog.IconType.INFO);
        mDialog.setButtonType(CommonDialog.ButtonType.TWO);
        // The submit button cancels the trip and the other button keeps it, so only submit calls
        // doCancel.
        mDialog.setSubmitBtnText(ResourcesHelper.getString(R.string.ddrive_cancel_trip_btn_cancel));
        mDialog.setCancelBtnText(ResourcesHelper.getString(R.string.ddrive_cancel_trip_btn_uncancel));
        mDialog.setListener(new DialogListener() {
            @Override
            public void submit() {
                doCancel();
            }
        });
        mDialog.show();
    }

    /**
     * Sends the selected reason, or none, with the typed text.
     */
    private void doCancel() {
        TraceLog.addLog("pdjxcancel_02_ck");
        // An index of -1 or one out of range sends a null reason, so only the typed remark is
        // sent.
        int index = DDriveCancelTripViewHelper.getCurrentResonIndex();
        Item reason = null;
        if (index >= 0 && mReasons != null && mReasons.reasons != null
                && index < mReasons.reasons.size()) {
            reason = mReasons.reasons.get(index);
        }
        // Stays up until onEventMainThread(CancelEvent) or onDestroy removes it.
        DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.ddrive_canceling_trip),
                false, null);
        // The remark is passed as typed, without the trim used in the check.
        mCancelManager.cancelOrder(reason, DDriveCancelTripViewHelper.getRemarkContent(), mCancelType);
    }

    public void onEventMainThread(CancelEvent event) {
        DialogHelper.removeLoadingDialog();
        // On failure the page stays open, so the user can try again.
        if (!event.success) {
            ToastHelper.showShortError(R.string.ddrive_request_error);
            return;
        }
        LogUtil.d(TAG, "canceled, wait fee " + event.waitFee);
        Intent data = new Intent();
        // The wait fee goes back to the caller. Its presence tells the caller that the passenger
        // cancelled.
        data.putExtra(EXTRA_WAIT_FEE, event.waitFee);
        setResult(RESULT_OK, data);
        // Closes through onBackPressed, so the static reference, keyboard and dialog are cleaned
        // up and the slide-back plays.
        onBackPressed();
    }

    /**
     * 页面打开期间司机取消且无等候费：可重新发单，或只关闭订单
     */
    public void onEventMainThread(DriverCancelNoFeeEvent event) {
        // Replaces the confirm dialog if the driver cancels while it is showing.
        dismissDialog();
        mDialog = new DialogHelper(this);
        mDialog.setButtonType(CommonDialog.ButtonType.TWO);
        mDialog.setSubmitBtnText(R.string.driver_canceled_by_driver_dialog_right_button);
        mDialog.setCancelBtnText(R.string.pay_close_txt);
        mDialog.setTitleContent(ResourcesHelper.getString(R.string.driver_canceled_by_driver_dialog_title),
                ResourcesHelper.getString(R.string.driver_canceled_by_driver_dialog_content));
        mDialog.setIconType(CommonDialog.IconType.INFO);
        mDialog.setListener(new DialogListener() {
            @Override
            public void submit() {
                // Code 2: the caller resends the order.
                finishWithDriverCancel(2);
            }

            @Override
            public void cancel() {
                // Code 3: the caller only closes the order.
                finishWithDriverCancel(3);
            }
        });
        mDialog.show();
    }

    /**
     * 页面打开期间司机取消且已有等候费：确认后去支付
     */
    public void onEventMainThread(DriverCancelWithFeeAndTimeEvent event) {
        dismissDialog();
        mDialog = new DialogHelper(this);
        mDialog.setButtonType(CommonDialog.ButtonType.ONE);
        mDialog.setSubmitBtnText(R.string.driver_canceled_by_driver_dialog_single_button);
        mDialog.setTitleContent(ResourcesHelper.getString(R.string.driver_canceled_by_driver_dialog_title),
                String.format(ResourcesHelper.getString(R.string.driver_canceled_by_driver_dialog_content_with_fee),
                        Utils.transferTime(event.waitTime), event.waitFee + ""));
        mDialog.setIconType(CommonDialog.IconType.PAY);
        mDialog.setListener(new DialogListener() {
            @Override
            public void submitOnly() {
                // Only one button, so the single submit leads to code 1, which is paying the
                // waiting fee.
                finishWithDriverCancel(1);
            }
        });
        mDialog.show();
    }

    /**
     * No dialog: the page closes at once with code 3.
     */
    public void onEventMainThread(DriverWontAcceptFeeEvent event) {
        finishWithDriverCancel(3);
    }

    /**
     * Every driver-cancel outcome uses RESULT_OK. The caller tells it from a passenger cancel by
     * which extra is present.
     */
    private void finishWithDriverCancel(int type) {
        Intent data = new Intent();
        data.putExtra(EXTRA_DRIVER_CANCEL_TYPE, type);
        setResult(RESULT_OK, data);
        onBackPressed();
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finish, while the input view still exists.
        DDriveCancelTripViewHelper.hideInptuMethod();
        // Cleared here too, because finish only triggers onDestroy later, and the waiting screen
        // must not reach a closing page.
        if (DDriveWaitForArrivalFragment.cancelTripActivity == this) {
            DDriveWaitForArrivalFragment.cancelTripActivity = null;
        }
        dismissDialog();
        finish();
        // Must follow finish to replace the default exit animation with the slide back.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
