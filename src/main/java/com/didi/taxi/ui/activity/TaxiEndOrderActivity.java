/*
 * Lets a passenger end a taxi order with a chosen reason and, for some reasons, resend it as a new
 * order. The reasons come from config, with local fallbacks. Confirming runs a pre-check
 * finish-order request, then an optional confirm or call-driver dialog, then the real finish-order
 * request. Its result leads either back to the main taxi screen or to a recall dialog. Recall
 * retries order creation through reSendOrder and checkResend until TaxiOrderResendHelper.check()
 * turns true. The activity's taxi order, the codes in mReaCode and the reason selected in
 * EndOrderViewHelper are shared by every step.
 */
package com.didi.taxi.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.common.base.BaseActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.PLocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.model.RelationCancelResult;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.endorder.EndOrderView;
import com.didi.frame.endorder.EndOrderViewHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.soso.location.LocationController;
import com.didi.taxi.helper.TaxiOrderResendHelper;
import com.didi.taxi.model.TaxiEndOrderConfirmResult;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;

public class TaxiEndOrderActivity extends BaseActivity {

    /**
     * Order being ended, read from OrderHelper in onCreate. Later steps read its oid and driver,
     * and the resend path rewrites its type, input type, start place, transport time and oid in
     * place.
     */
    private TaxiOrder taxi;
    /**
     * Config keys for the colon-separated reason codes, the colon-separated reason titles and the
     * guide notice text.
     */
    private static final String END_REASON_ID = "orver_tip_id";  
    private static final String END_REASON_TITLE = "orver_tip_title";  
    private static final String GUIDE_NOTICE = "orderover_title";  
    /**
     * Reason codes in display order. Index 0 and 1 can lead to the recall dialog in onFinishOrder
     * and index 2 to the call-driver dialog, so at least three entries are expected.
     */
    private String[] mReaCode;  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter animation; back() sets the matching exit animation.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(new EndOrderView(this));

        setTitleBar();
        getReasonsTitle();
        EndOrderViewHelper.setViewListener(viewListener);
        // The order is only used after the user confirms a reason, so reading it after the
        // listener is registered is enough.
        taxi = (TaxiOrder) OrderHelper.getSendable();
    }

    private void setTitleBar() {
        EndOrderViewHelper.getTitleBar().setTitle(R.string.endorder_name);
        EndOrderViewHelper.getTitleBar().setLeftDrawable(
                R.drawable.common_title_bar_btn_back_selector,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TraceLog.addLog("unoncar_click");
                        back();
                    }
                });
        // The right button opens the no-show anchor of the user manual under the static host in
        // WebActivity, passing the title and URL in a WebViewModel.
        EndOrderViewHelper.getTitleBar().setRightText(R.string.endorder_punishment, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewModel model = new WebViewModel();
                model.title = ResourcesHelper.getString(R.string.endorder_punishment);
                model.url = Constant.STATIC_HOST + "share/usermanual.html#no-show";
                Intent intent = new Intent(v.getContext(), WebActivity.class);
                intent.putExtra("data_model", model);
                startActivity(intent);
            }
        });
    }

    /**
     * 从配置中读取结束原因的编码、标题和提示文字，没有配置时使用本地默认值
     */
    private void getReasonsTitle() {
        String ids = Utils.getConfig(END_REASON_ID);
        // Missing config is handled the same way whether getConfig returns the literal "Not Found"
        // or an empty value. Otherwise text such as "30:31:32" is split on colons into codes.
        if (ids.equals("Not Found") || TextUtil.isEmpty(ids)) {
            mReaCode = new String[] { "30", "31", "32" };
        } else {
            mReaCode = ids.split(":");
        }

        String titles = Utils.getConfig(END_REASON_TITLE);
        String[] TitleArray;
        if (titles.equals("Not Found") || TextUtil.isEmpty(titles)) {
            // The fallback titles line up one-to-one with the fallback codes 30, 31 and 32.
            TitleArray = new String[3];
            TitleArray[0] = getString(R.string.communation_resolved);
            TitleArray[1] = getString(R.string.complaint_driver_leave);
            TitleArray[2] = getString(R.string.special_situation);
        } else {
            TitleArray = titles.split(":");
        }

        String noticeText = Utils.getConfig(GUIDE_NOTICE);
        if (noticeText.equals("Not Found") || TextUtil.isEmpty(noticeText)) {
            noticeText = getString(R.string.failed_notice);
        }

        // Codes and titles are handed to the view as two arrays whose positions correspond.
        EndOrderViewHelper.setReasonCode(mReaCode);
        EndOrderViewHelper.setReason(TitleArray);
        EndOrderViewHelper.setNoticeText(noticeText);
    }

    private EndOrderView.ViewListener viewListener = new EndOrderView.ViewListener() {

        @Override
        public void onConfirm() {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            // An empty selected code means no reason is chosen, so no request is sent.
            if (TextUtil.isEmpty(EndOrderViewHelper.getReasonCode())) {
                ToastHelper.showShortInfo(R.string.please_check_reason);
                return;
            }
            LogUtil.d("code=" + EndOrderViewHelper.getReasonCode());
            doSubmitConfirm();
        }
    };

    private void doSubmitConfirm() {
        /**
         * 若finishorder接口返回msg字段，提示用户提交前确认，否则直接提交
         */
        TaxiRequest.doFinishOrder(taxi.getOid(), EndOrderViewHelper.getReasonCode(),
                EndOrderViewHelper.getReasonContent(), true, new ResponseListener<TaxiEndOrderConfirmResult>() {
                    @Override
                    public void onFinish(TaxiEndOrderConfirmResult obj) {
                        // Error number 1002 is checked before validate, so its errmsg is shown as
                        // a toast and the screen closes, for real-time and booking orders alike.
                        if (obj.errno == 1002) {
                            /**
                             * 客户端收到1002后，toast提示错误信息，无论是实时还是预约单都关闭当前页面
                             */
                            ToastHelper.showLongInfo(obj.errmsg);
                            TaxiEndOrderActivity.this.finish();
                        } else if (HttpHelper.validate(obj)) {
                            if (TextUtil.isEmpty(obj.msg)) {
                                // 不用确认提交
                                if (EndOrderViewHelper.getReasonCode().equals(mReaCode[2])) {
                                    // 若选择的是第三个原因，推荐用户直接打电话给司机
                                    showCallDriverDialog();
                                } else {
                                    // submit(true) marks that no server message had to be
                                    // accepted, which later lets onFinishOrder offer the recall
                                    // dialog.
                                    submit(true);
                                }
                            } else {
                                // 若返回了msg，弹出对话框，用户确认提交表示认可该提示
                                showSubmitConfirmDialog(obj.msg);
                            }
                        }
                    }
                });
    }

    /**
     * 直接提交前弹出确认框，用户点击确认，继续提交
     * 
     * @param msg
     */
    private void showSubmitConfirmDialog(String msg) {
        // Submit goes on with submit(false), so after accepting the server's message no recall
        // dialog is offered. Cancel leaves the screen through back().
        DialogHelper instance = new DialogHelper(this);
        instance.setTitleContent(ResourcesHelper.getString(R.string.submit_title), msg);
        instance.setIconType(CommonDialog.IconType.INFO);
        instance.setButtonType(CommonDialog.ButtonType.TWO);
        instance.setSubmitBtnText(ResourcesHelper.getString(R.string.submit_confirm));
        instance.setCancelBtnText(ResourcesHelper.getString(R.string.submit_cancel));
        instance.setListener(submitConfirmListener);
        instance.show();
    }

    private void showCallDriverDialog() {
        // Submit dials the driver and keeps the screen open. Cancel, labelled as already called,
        // goes on with submit(true).
        DialogHelper instance = new DialogHelper(this);
        instance.setTitleContent(
                null, ResourcesHelper.getString(R.string.end_order_confirm_tips));
        instance.setIconType(CommonDialog.IconType.INFO);
        instance.setButtonType(CommonDialog.ButtonType.TWO);
        instance.setSubmitBtnText(ResourcesHelper.getString(R.string.call_driver));
        instance.setCancelBtnText(ResourcesHelper.getString(R.string.has_called));
        instance.setListener(callDriverListener);
        instance.show();
    }

    private void submit(boolean confirmed) {
        // The loading dialog shown here is removed in onFinishOrder, or by the resend path if
        // recall follows.
        DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.submiting_please_wait), false, null);
        // Passing false sends the real finish-order request rather than the pre-check.
        TaxiRequest.doFinishOrder(taxi.getOid(), EndOrderViewHelper.getReasonCode(),
                EndOrderViewHelper.getReasonContent(), false, new ResponseListener<TaxiEndOrderConfirmResult>() {
                    @Override
                    public void onFinish(TaxiEndOrderConfirmResult obj) {
                        // 绑定的结束订单响应回调
                        RelationCancelResult cancelResult = obj.cancelResult;
                        // The location relation is cancelled only when the response carries a
                        // cancel result that asks for it. onFinishOrder then picks the next
                        // screen.
                        if (cancelResult != null && cancelResult.needCancelRelation()) {
                            PLocationHelper.obtain().cancelRelationIfNeed(taxi.getOid());
                        }
                        onFinishOrder(confirmed, obj);
                    }
                });
    }

    private DialogHelper.DialogHelperListener submitConfirmListener = new DialogHelper.DialogHelperListener() {

        @Override
        public void submit() {
            // The call is qualified because this anonymous class has its own submit method.
            TaxiEndOrderActivity.this.submit(false);
        }

        @Override
        public void cancel() {
            back();
        }
    };

    /**
     * Used for error number 2008 from order creation. Its single button leads to skipPage through
     * onlytextListener.
     */
    private void showOnlyTextDialog(String titles) {

        DialogHelper instance = new DialogHelper(this);
        instance.setTitleContent(null, titles);
        instance.setIconType(CommonDialog.IconType.INFO);
        instance.setListener(onlytextListener);
        instance.setButtonType(CommonDialog.ButtonType.ONE);
        instance.setSubmitBtnText(ResourcesHelper.getString(R.string.submit));
        instance.show();

    }

    /**
     * Shown when order creation passes validation but returns no oid. No listener is set, so
     * nothing follows the dialog here.
     */
    private void showErrorDialog() {
        DialogHelper instance = new DialogHelper(this);
        instance.setTitleContent(null, ResourcesHelper.getString(R.string.get_order_info_failed));
        instance.setIconType(CommonDialog.IconType.INFO);
        instance.show();
    }

    private void showRecallDialog() {
        // The recall dialog is reached from a network callback, so it is skipped once the activity
        // is finishing.
        if (isFinishing()) {
            return;
        }
        TraceLog.addLog("choose_didi_again");
        DialogHelper instance = new DialogHelper(this);
        instance.setTitleContent(null, ResourcesHelper.getString(R.string.recall_tips));
        instance.setIconType(CommonDialog.IconType.INFO);
        instance.setButtonType(CommonDialog.ButtonType.TWO);
        instance.setSubmitBtnText(ResourcesHelper.getString(R.string.now_recall));
        instance.setCancelBtnText(ResourcesHelper.getString(R.string.not_call));
        instance.setListener(reCallListener);
        instance.show();
    }

    /**
     * The exit animation mirrors the slide_in/slide_out pair set in onCreate.
     */
    private void back() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void createRealtimeOrder() {

        // The new order carries the old oid, the selected reason code and the resend helper's time
        // value.
        TaxiRequest.createRealtimeOrder(taxi.getOid(),
                EndOrderViewHelper.getReasonCode(), TaxiOrderResendHelper.getTimeTemp(),
                new ResponseListener<TaxiOrder>() {
                    // Both error and fail go to checkResend, which may call reSendOrder again.
                    // Success goes to onOrderCreated.
                    @Override
                    public void onError(TaxiOrder obj) {
                        super.onError(obj);
                        checkResend(obj);
                    }

                    @Override
                    public void onFail(TaxiOrder obj) {
                        super.onFail(obj);
                        checkResend(obj);
                    }

                    @Override
                    public void onSuccess(TaxiOrder obj) {
                        onOrderCreated(obj);
                    }
                });
    }

    private void reSendOrder() {
        // Real-time orders are always recreated as real-time orders.
        if (taxi.getOrderType() == OrderType.Realtime) {
            createRealtimeOrder();
        } else {
            // Booking orders are sorted by how far the transport time lies from now. Twenty
            // minutes ahead gives 1,200,000 ms, above 900,000 (15 minutes), so the order stays a
            // booking.
            if (taxi.getTransportTime() - System.currentTimeMillis() > 900000L) {
                taxi.setOrderType(OrderType.Booking);
                taxi.setInputType(InputType.Text);
                createBookingOrder();
            } else if (taxi.getTransportTime() - System.currentTimeMillis() <= 900000L
                    && taxi.getTransportTime() - System.currentTimeMillis() > -1800000L) {
                // From 15 minutes ahead down to 30 minutes past (-1,800,000 ms) the order becomes
                // real-time from the current location and address. For example, 10 minutes past
                // gives -600,000.
                taxi.setOrderType(OrderType.Realtime);
                taxi.setInputType(InputType.Text);
                taxi.getStartPlace().lat = (LocationController.getInstance().getLatString());
                taxi.getStartPlace().lng = (LocationController.getInstance().getLngString());
                taxi.getStartPlace().setName(LocationHelper.getCurrentAddressTitle());
                createRealtimeOrder();
            } else {
                // More than 30 minutes past, nothing is resent and only the loading dialog is
                // removed.
                DialogHelper.removeLoadingDialog();
            }
        }
    }

    /**
     * 自动创建订单 之后回调
     * 
     * @param order
     */
    private void onOrderCreated(TaxiOrder order) {
        // The resend loading dialog is removed first, so each exit below leaves the screen usable.
        DialogHelper.removeLoadingDialog();

        if (order != null) {
            // An empty error message is replaced with the order-info failure text before
            // validation.
            order.replaceEmptyErrorMessage(R.string.get_order_info_failed);
        }
        if (!HttpHelper.validate(order)) {
            return;
        }
        // Error number 2008 shows its errmsg in a one-button dialog that then goes to skipPage.
        if (2008 == order.errno) {
            showOnlyTextDialog(order.errmsg);
            return;
        }
        // The app-wide recall counter is reset once the response passes validation and is not
        // 2008.
        DidiApp.mSyncRecallCount = 0;
        if (Utils.isTextEmpty(order.getOid())) {
            showErrorDialog();
            return;
        }
        // The same taxi object becomes the new order: new oid, waiting status and cleared timeout.
        // Real-time orders also take now as transport time and the current address as start place.
        taxi.setOid(order.getOid());
        taxi.getCommonAttri().status = TaxiWaitForResponseFragment.ORDER_WAIT_ANSWER;
        taxi.setTimeout(false);
        if (taxi.getOrderType() == OrderType.Realtime) {
            taxi.setTransportTime(System.currentTimeMillis());
            taxi.setStartPlace(LocationHelper.getCurrentAddress());
        }
        // The activity finishes first, and the waiting fragment is shown 200 ms later on the UI
        // thread.
        finish();
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                FragmentMgr.getInstance().showTaxiWaitForResponseFragment();
            }
        }, 200);
        ControlPanelHelper.show();
        SwitcherHelper.showSwitcher();
    }

    private void createBookingOrder() {
        // Uses the same callbacks as createRealtimeOrder, so failures also go through checkResend.
        TaxiRequest.createBookingOrder(taxi.getOid(), EndOrderViewHelper.getReasonCode(),
                TaxiOrderResendHelper.getTimeTemp(),
                new ResponseListener<TaxiOrder>() {
                    @Override
                    public void onError(TaxiOrder obj) {
                        super.onError(obj);
                        checkResend(obj);
                    }

                    @Override
                    public void onFail(TaxiOrder obj) {
                        super.onFail(obj);
                        checkResend(obj);
                    }

                    @Override
                    public void onSuccess(TaxiOrder obj) {
                        onOrderCreated(obj);
                    }
                });
    }

    private void checkResend(TaxiOrder orderDetail) {
        // While TaxiOrderResendHelper.check() is false, each error or failure triggers another
        // reSendOrder. Once it is true, the loading dialog is removed and the order's error
        // message is shown.
        if (!TaxiOrderResendHelper.check()) {
            reSendOrder();
        } else {
            DialogHelper.removeLoadingDialog();
            ToastHelper.showLongError(orderDetail.getErrorMsg());
        }
    }

    private void onFinishOrder(boolean confirmed, BaseObject obj) {
        LogUtil.d("NoNeed=" + obj.toString());
        DialogHelper.removeLoadingDialog();

        if (obj != null) {
            obj.replaceEmptyErrorMessage(R.string.endorder_failed);
        }
        // Responses that fail validation or availability stop here, with the loading dialog
        // already gone.
        if (!HttpHelper.validate(obj) || !BaseObject.isAvailable(obj)) {
            return;
        }
        // Only the first two reasons can lead to recall. For a booking order, 45 minutes after its
        // transport time gives 2,700,000 ms, over 1,800,000 (30 minutes), so it goes straight to
        // skipPage.
        if (EndOrderViewHelper.getReasonCode().equals(mReaCode[0])
                || EndOrderViewHelper.getReasonCode().equals(mReaCode[1])) {
            LogUtil.d("transportTime=" + taxi.getTransportTime());
            long betweenTime = System.currentTimeMillis() - taxi.getTransportTime();
            LogUtil.d("transportTime=" + betweenTime);
            if (taxi.getOrderType() == OrderType.Booking && betweenTime > 1800000L) {
                skipPage();
            } else if (confirmed) {
                showRecallDialog();
            } else {
                reCallListener.cancel();
            }
        } else {
            // Any other reason returns to the main taxi screen.
            skipPage();
        }
    }

    /**
     * 仅有文字提示的对话框，点击确认后跳转页面
     */
    private CommonDialog.CommonDialogListener onlytextListener = new CommonDialog.CommonDialogListener() {

        @Override
        public void cancel() {
        }

        @Override
        public void submit() {
        }

        @Override
        public void thirdClick() {
        }

        @Override
        public void secondClick() {
        }

        @Override
        public void firstClick() {
        }

        @Override
        public void submitOnly() {
            skipPage();
        }
    };

    private CommonDialog.CommonDialogListener callDriverListener = new CommonDialog.CommonDialogListener() {

        @Override
        public void thirdClick() {
        }

        @Override
        public void submitOnly() {
        }

        @Override
        public void submit() {
            String phone = taxi.getTaxiDriver().phone;
            // The virtual number is used only when it is supported and its expiry time is still in
            // the future. An empty virtual number falls back to the real phone below.
            if (Constant.virutalMobile.isSupport()
                    && taxi.getTaxiDriver().virtualmobileExpired > System.currentTimeMillis()) {
                phone = taxi.getTaxiDriver().virtualMobile;
                LogUtil.d("DriverPhone:" + taxi.getTaxiDriver().phone + " VirtualPhone:" + phone);
            }
            // 如果小号为空，使用原号码
            if (TextUtil.isEmpty(phone)) {
                phone = taxi.getTaxiDriver().phone;
            }
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            // A missing dialer is caught, so the screen stays open.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void secondClick() {
        }

        @Override
        public void firstClick() {
        }

        @Override
        public void cancel() {
            // The user has already called the driver, so the real finish-order request goes on
            // with confirmed true and recall can still follow.
            TaxiEndOrderActivity.this.submit(true);
        }
    };

    private void skipPage() {
        LogUtil.d("NoNeed= skipPage");
        // Ends the business map and shows the switcher, plus the Activity and Beatles businesses
        // when their preferences are on.
        SwitcherMapHelper.endBusinessMap();

        SwitcherHelper.showSwitcher();
        if (Preferences.getInstance().getOpenActivity()) {
            SwitcherHelper.showBusiness(Business.Activity);
        }
        if (BtsSharedPrefsMgr.getInstance().isOpenBeatles()) {
            SwitcherHelper.showBusiness(Business.Beatles, 0);
        }

        // The activity finishes, then after 500 ms the global taxi order type is set to 9 and the
        // real-time taxi fragment is shown.
        finish();
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Constant.TaxiOrderType = 9;
                FragmentMgr.getInstance().showTaxiRealtimeFragment();
            }
        }, 500);
    }

    private CommonDialog.CommonDialogListener reCallListener = new CommonDialog.CommonDialogListener() {

        @Override
        public void thirdClick() {
        }

        @Override
        public void submitOnly() {
        }

        @Override
        public void submit() {
            // The resend helper starts before the first attempt, because checkResend consults it
            // after each failure.
            TraceLog.addLog("choose_didi_again_now_send");
            DialogHelper.loadingDialog(TaxiEndOrderActivity.this,
                    ResourcesHelper.getString(R.string.resending_order), false, null);
            TaxiOrderResendHelper.start();
            // The loading dialog shown above is removed by onOrderCreated, by checkResend, or by
            // reSendOrder when the booking time is too old.
            reSendOrder();
        }

        @Override
        public void secondClick() {
        }

        @Override
        public void firstClick() {
        }

        @Override
        public void cancel() {
            // Declining recall, or a finish that followed a confirmed server message, returns to
            // the main screen.
            skipPage();
            TraceLog.addLog("choose_didi_again_notit");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the resend helper that the recall dialog started when the screen is destroyed.
        TaxiOrderResendHelper.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }
}
