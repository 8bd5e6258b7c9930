/*
 * Runs the send-order flow for car and taxi orders from a screen, through a single shared
 * instance. The public entry points sendCarOrder and sendTaxiOrder store the activity and
 * listener, check login and start address, and terminate any running order loop before a create
 * request goes out through CarRequest or TaxiRequest. Responses arrive in ResponseListener
 * callbacks. On success, server fields are copied into the pending sendable order held by
 * OrderHelper and the CreateOrderListener is notified. On failure, handling is chosen by error
 * code: a tip dialog, the login flow, or, for taxis, another attempt decided by
 * TaxiOrderResendHelper.
 */
package com.didi.activity.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.didi.beatles.database.BtsOrderWaitingTable;
import com.didi.car.helper.CarPayHelper;
import com.didi.car.helper.CarPayHelper.CarPayHelperListener;
import com.didi.car.model.CarOrder;
import com.didi.car.model.CarPayParams;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.fragment.CarWaitForResponseFragment;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog.ButtonType;
import com.didi.common.ui.component.CommonDialog.CommonDialogListener;
import com.didi.common.ui.component.CommonDialog.IconType;
import com.didi.common.ui.component.UiHelper;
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
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.business.terminator.OrderTerminatorListener;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.map.marker.MarkerController;
import com.didi.taxi.helper.TaxiOrderResendHelper;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class SendOrderHelper {

    /**
     * Created lazily and shared, so mActivity and mCreateListener always hold what the latest
     * public call stored.
     */
    private static SendOrderHelper instance;
    /**
     * Reused for the WeChat pay, low-version, uninstalled and city tips; initDialog dismisses and
     * replaces it, so at most one of these shows at a time.
     */
    private DialogHelper dialog;
    /**
     * Activity from the latest public call; every dialog is built on it and the login listener
     * finishes it.
     */
    private Activity mActivity;
    /**
     * Rebuilt on each car send by isValidCheckWx and wired to weixinCheckListener.
     */
    private CarPayHelper mPayHelper;
    /**
     * Holds only the most recent showCommonTipDialog dialog; removeDialog dismisses this one
     * alone.
     */
    private DialogHelper tipDialog;
    /**
     * Set by each public call before any request starts; the created handlers call it once the
     * sendable order is marked sent.
     */
    private CreateOrderListener mCreateListener;

    /**
     * Submit handler for the not-logged-in tips. It dismisses the tip, finishes the stored
     * activity, clears the saved token and the waiting-order table, then opens the login fragment.
     * Those tips are shown non-cancelable, so this button is the way out of them.
     */
    private DialogHelper.DialogHelperListener mLoginDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void submitOnly() {
            removeDialog();
            // With no stored activity, the tip is dismissed and nothing else happens.
            if (mActivity != null) {
                mActivity.finish();
                Preferences.getInstance().setToken("");
                BtsOrderWaitingTable.deleteAllItem(DidiApp.getAppContext());
                FragmentMgr.getInstance().showLoginFragment();
            }
        }
    };

    private SendOrderHelper() {

    }

    public static SendOrderHelper getInstance() {
        if (instance == null) {
            instance = new SendOrderHelper();
        }
        return instance;
    }

    /**
     * Only submit acts: it passes the stored activity to Utils.weixinPayCheck. Every other button
     * is a no-op.
     */
    CommonDialogListener goCheckListener = new CommonDialogListener() {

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
        public void submit() {
            Utils.weixinPayCheck(mActivity);
        }

        @Override
        public void submitOnly() {
        }

        @Override
        public void thirdClick() {
        }
    };

    private void cancelCarOrder() {
        // Success resumes the car send at checkProtectAndSendOrder. Error and fail only remove the
        // loading dialog and report, so no new order is sent in those cases.
        OrderTerminatorListener listener = new OrderTerminatorListener() {

            @Override
            public void onOrderTerminateError(BaseObject baseObject, Bundle opt) {
                DialogHelper.removeLoadingDialog();
                HttpHelper.validate(baseObject);
            }

            @Override
            public void onOrderTerminateFail(BaseObject baseObject, Bundle opt) {
                DialogHelper.removeLoadingDialog();
                // Fail reports only the errno, with no message and the last flag false.
                HttpHelper.validateHttpState(baseObject.errno, null, false);
            }

            @Override
            public void onOrderTerminateSuccess(BaseObject baseObject, Bundle opt) {
                DialogHelper.removeLoadingDialog();
                ToastHelper.showShortInfo(R.string.confirm_cancel_taxi_order);
                checkProtectAndSendOrder();
            }
        };

        OrderTerminator.terminateAll(listener);
    }

    private void cancelTaxiOrder() {

        // Same shape as the car version, but success resumes at sendTaxiOrder.
        OrderTerminatorListener listener = new OrderTerminatorListener() {
            @Override
            public void onOrderTerminateError(BaseObject baseObject, Bundle opt) {
                DialogHelper.removeLoadingDialog();
                HttpHelper.validate(baseObject);
            }

            @Override
            public void onOrderTerminateFail(BaseObject baseObject, Bundle opt) {
                DialogHelper.removeLoadingDialog();
                HttpHelper.validateHttpState(baseObject.errno, null, false);
            }

            @Override
            public void onOrderTerminateSuccess(BaseObject baseObject, Bundle opt) {
                DialogHelper.removeLoadingDialog();
                ToastHelper.showShortInfo(R.string.confirm_cancel_car_order);
                sendTaxiOrder();
            }
        };

        OrderTerminator.terminateAll(listener);
    }

    private void checkCarOrderAndSendCarOrder() {
        // A running looper means an order is still live. It is terminated first, and the send
        // continues from the termination callback rather than from here.
        if (OrderLooper.hasLooperRunning()) {
            cancelCarOrder();
        } else {
            checkProtectAndSendOrder();
        }
    }

    private void checkOrderAndSendOrder() {
        // Taxi counterpart of the check above; the new order goes out either directly or after
        // termination succeeds.
        if (OrderLooper.hasLooperRunning()) {
            cancelTaxiOrder();
        } else {
            sendTaxiOrder();
        }
    }

    private void checkOverdraftOrder(CarOrder order) {
        // Only error code 1020 shows a tip: cancelable and with no listener. Any other code shows
        // nothing.
        if (order.getErrorCode() == 1020) {
            showCommonTipDialog(
                    ResourcesHelper.getString(R.string.weinxin_unpay_title),
                    null,
                    true);
        }
    }

    private void checkProtectAndSendOrder() {
        // The protection prompt shows only when protect-show is 1 and virtual status is 2. Both
        // buttons set protect-show to 0, so the prompt will not appear again, and both then call
        // sendOrder.
        if (Preferences.getInstance().getProtectShow() == 1
                && Preferences.getInstance().getVirtualStatus() == 2) {
            DialogHelper confirmProtectDialog = new DialogHelper(mActivity);
            confirmProtectDialog.setIconType(IconType.INFO);
            confirmProtectDialog.setTitleContent(null, mActivity.getString(R.string.protect_notice));
            confirmProtectDialog.setButtonType(ButtonType.TWO);
            confirmProtectDialog.setCancelBtnText(R.string.protect_cancel);
            confirmProtectDialog.setSubmitBtnText(R.string.protect_submit);
            // Non-cancelable, so the send continues only through one of the two buttons.
            confirmProtectDialog.setCancelable(false);
            confirmProtectDialog.setListener(new CommonDialogListener() {

                @Override
                public void cancel() {
                    Preferences.getInstance().setProtectShow(0);
                    // Statistics value 0 records a cancel; submit records 1, and showing the
                    // prompt records 3.
                    CarRequest.protectLogStatistics(0);
                    sendOrder();
                }

                @Override
                public void firstClick() {
                }

                @Override
                public void secondClick() {
                }

                @Override
                public void submit() {
                    ToastHelper.showShortCompleted(R.string.protect_success);
                    Preferences.getInstance().setProtectShow(0);
                    // Example: protect-show 1 and virtual status 2 show the dialog; submit leaves
                    // protect-show 0 and virtual status 1, so the next send skips the prompt.
                    Preferences.getInstance().setVirtualStatus(1);
                    CarRequest.protectLogStatistics(1);
                    sendOrder();
                }

                @Override
                public void submitOnly() {
                }

                @Override
                public void thirdClick() {
                }

            });
            confirmProtectDialog.show();

            CarRequest.protectLogStatistics(3);
        } else {
            sendOrder();
        }
    }

    private void checkResend(TaxiOrder order) {
        // Decides between retrying and giving up after a taxi request error or fail. False sends
        // the same order type again; true ends the retries at the failure handler. The loading
        // dialog from sendTaxiOrder stays up through the retries, because only the created and
        // failure handlers remove it.
        boolean flag = TaxiOrderResendHelper.check();
        LogUtil.d("flag=" + flag);

        if (!flag) {
            // The order type is read again from the sendable taxi order, so each retry keeps the
            // booking or realtime choice made there.
            if (OrderType.Booking == OrderHelper.getSendableByBusiness(Business.Taxi).getCommonAttri().orderType) {
                sendTaxiBookingOrder();
            } else {
                sendTaxiRealtimeOrder();
            }
        } else {
            onRealtimeOrderCreateFail(order);
        }
    }

    /**
     * Two-button dialog showing the server's error message; its submit goes to goCheckListener.
     */
    private void checkWexinPay(CarOrder order) {

        if (mActivity == null) {
            return;
        }

        if (!initDialog()) {
            return;
        }
        dialog.setTitleContent(ResourcesHelper.getString(R.string.weixin_pay_title),
                order.getErrorMsg());
        dialog.setIconType(IconType.PAY);
        dialog.setButtonType(ButtonType.TWO);
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.go_check));
        dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
        dialog.setListener(goCheckListener);
        dialog.show();
    }

    /**
     * Returns false when there is no activity. Otherwise it dismisses any earlier dialog and
     * creates a fresh one on the current activity, so callers configure it from a clean state.
     */
    private boolean initDialog() {
        if (mActivity == null) {
            return false;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new DialogHelper(mActivity);
        return true;
    }

    /**
     * True when there is no sendable taxi order or its start name is empty. For Text input it is
     * also true when the end name is empty; other input types may leave the end name empty.
     */
    private boolean isNullStartAndEndName() {
        TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if (order == null || TextUtil.isEmpty(order.getStartDisplayName())) {
            return true;
        }

        return (order.getInputType() == InputType.Text && TextUtil.isEmpty(order.getEndDisplayName()));
    }

    /**
     * Builds a WeChat API client registered with the car app id and a new CarPayHelper that
     * reports to weixinCheckListener. It returns true only when checkWxSupport(null) returns
     * false, and sendCarOrder continues the car send only in that case.
     */
    private boolean isValidCheckWx(Activity activity) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, Constant.WEIXIN_CAR_APP_ID);
        iwxapi.registerApp(Constant.WEIXIN_CAR_APP_ID);
        mPayHelper = new CarPayHelper(BaseApplication.getAppContext(), iwxapi);
        mPayHelper.setListener(weixinCheckListener);
        if (mPayHelper.checkWxSupport(null)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Car failure handler. The loading dialog is removed first on every path. A non-null order
     * gets a default message if its own is empty, and its error code then picks the handling.
     */
    private void onRealtimeOrderCreateFail(CarOrder order) {
    	DialogHelper.removeLoadingDialog();
        if (order != null) {
            order.replaceEmptyErrorMessage(R.string.get_order_info_failed);
        } else {
            HttpHelper.validate(order);
            return;
        }

        // Example: code 1011 resets the sendable order, then shows the non-cancelable
        // not-logged-in tip, whose submit runs mLoginDialogLis.
        final int errorCode = order.getErrorCode();
        
        if (errorCode == 1019) {
            TraceLog.addLog("wanliu_confirm_uninstall_weixin_show");
        	checkWexinPay(order);
        } else if (errorCode == 1020) {
            TraceLog.addLog("wanliu_confirm_bill_due_show");
            checkOverdraftOrder(order);
        } else if (errorCode == 1016) {
            // validCityTip reads the message from this order argument, not the sendable, so the
            // reset afterwards does not affect the dialog.
            validCityTip(order);
            OrderHelper.resetSendable();
        } else if (101 == errorCode
                || 1011 == errorCode) {
            OrderHelper.resetSendable();
            showCommonTipDialog(
                    Utils.getString(R.string.not_login),
                    mLoginDialogLis,
                    false);
        } else {
            HttpHelper.validate(order);
        }
    }

    /**
     * Taxi failure handler. Code 1018 shows one of two cancelable tips, picked by otype (1 selects
     * the wait-response title). Codes 101 and 1011 reset and show the login tip as on the car
     * path. Any other code gets the default message if empty and goes to validate.
     */
    private void onRealtimeOrderCreateFail(TaxiOrder order) {
    	DialogHelper.removeLoadingDialog();
        if (order == null) {
            HttpHelper.validate(order);
            return;
        }
        final int errorCode = order.getErrorCode();
        LogUtil.d("ConfirmErrorCode=" + errorCode);

        if (errorCode == 1018) {
            if (order.getOtype() == 1) {
                showCommonTipDialog(
                    ResourcesHelper.getString(R.string.recovery_title_wait_response_tip),
                    null,
                    true);
            } else {
                showCommonTipDialog(
                    ResourcesHelper.getString(R.string.recovery_title_wait_arrival_tip),
                    null,
                    true);
            }
        } else if (101 == errorCode
                || 1011 == errorCode){
            OrderHelper.resetSendable();
            showCommonTipDialog(
                    Utils.getString(R.string.not_login),
                    mLoginDialogLis,
                    false);
        } else {
            if (order != null) {
                order.replaceEmptyErrorMessage(R.string.get_order_info_failed);
            }
            HttpHelper.validate(order);
        }
        
    }

    /**
     * Car success handler. After the loading dialog is removed and an empty message is filled, it
     * returns early when validate rejects the order or errno is 2008. Otherwise it updates the
     * sendable car order.
     */
    private void onRealtimeOrderCreated(CarOrder order) {
    	DialogHelper.removeLoadingDialog();
        if (order != null) {
            order.replaceEmptyErrorMessage(R.string.get_order_info_failed);
        }

        if (!HttpHelper.validate(order)) {
            return;
        }

        if (order.errno == 2008) {
        	return;
        }

        // The sendable car order is updated in place, not the response object, so later screens
        // read oid, status and sent state from OrderHelper.
        final CarOrder destination = ((CarOrder) OrderHelper.getSendableByBusiness(Business.Car));

        destination.oid = order.getOid();
        destination.getCommonAttri().status = CarWaitForResponseFragment.ORDER_WAIT_ANSWER;
        destination.getCommonAttri().transportTime = order.getTransportTime();
        destination.share = order.share;
        destination.setSent();
        destination.getCommonAttri().is_html = 0;

        // A booking removes the map markers, resets the async recall count and records the
        // creation time. A realtime order resets the sync recall count and switches the map to the
        // waiting view.
        if (OrderType.Booking == destination.getOrderType()) {
            MarkerController.removeMyMarker();
            MarkerController.removeTaxiDriverMarkerList();

            DidiApp.mAsyncRecallCount = 0;
            Preferences.getInstance().setCreateOrderTimes(System.currentTimeMillis());

        } else {
            DidiApp.mSyncRecallCount = 0;
            SwitcherMapHelper.confirmToWaitMapView();
        }

        // Reached only after validation passes and errno is not 2008.
        mCreateListener.onCreateOrderSuccess();
    }

    /**
     * Taxi success handler, with the same early returns as the car version. It also copies the
     * timeout flag and settles the transport time before marking the sendable taxi order sent.
     */
    private void onRealtimeOrderCreated(TaxiOrder order) {
    	DialogHelper.removeLoadingDialog();
        if (order != null) {
            order.replaceEmptyErrorMessage(R.string.get_order_info_failed);
        }

        if (!HttpHelper.validate(order)) {
            return;
        }

        if (order.errno == 2008) {
        	return;
        }

        final TaxiOrder destination = ((TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi));

        destination.setOid(order.getOid());
        destination.getCommonAttri().status = TaxiWaitForResponseFragment.ORDER_WAIT_ANSWER;
        destination.setTimeout(order.isTimeout());

        // A non-zero transport time from the server is used as is.
        if (order.getTransportTime() != 0) {
            destination.getCommonAttri().transportTime = order.getTransportTime();
        } else {
            // Apply the stored server time offset only when it exceeds ten minutes
            long toffset = Preferences.getInstance().getTimeOffset();
            // Example: an offset of 700000 is over the limit, so the time is now plus 700000. An
            // offset of -300000 has magnitude 300000, not over 600000, so the time is plain now.
            if (Math.abs(toffset) > 600000L) {
                destination.getCommonAttri().transportTime = System.currentTimeMillis() + toffset;
            } else {
                destination.getCommonAttri().transportTime = System.currentTimeMillis();
            }
        }

        destination.setSent();

        // The use-depart flag is only ever set to true here, never cleared.
        if (DepartureHelper.isUseDepart()) {
            destination.setUseDepart(true);
        }

        destination.getCommonAttri().is_html = 0;

        SwitcherMapHelper.confirmToWaitMapView();
        mCreateListener.onCreateOrderSuccess();
    }

    private void removeDialog() {
        // The field keeps its reference after dismiss.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    private void sendOrder() {
        // The loading dialog stays up until a created or failure handler removes it. Both error
        // and fail go to the same failure handler.
        DialogHelper.loadingDialog(mActivity, ResourcesHelper.getString(R.string.sending_order), false, null);
        CarRequest.createOrder(Business.Car, null, new ResponseListener<CarOrder>() {

            @Override
            public void onError(CarOrder carOrder) {
                onRealtimeOrderCreateFail(carOrder);
            }

            @Override
            public void onFail(CarOrder carOrder) {
                onRealtimeOrderCreateFail(carOrder);
            }

            @Override
            public void onSuccess(CarOrder carOrder) {
                // The analytics event fires after the handler returns, even when that handler
                // stopped early on validation or errno 2008.
                onRealtimeOrderCreated(carOrder);

                // talkingDataCPA统计
                TalkingDataAppCpa.onCustEvent3();

            }

        });
    }

    /**
     * Shows no loading dialog of its own; it relies on the one from sendTaxiOrder.
     */
    private void sendTaxiBookingOrder() {
        TaxiRequest.createBookingOrder(
                null, null, TaxiOrderResendHelper.getTimeTemp(), new ResponseListener<TaxiOrder>() {

            @Override
            public void onError(TaxiOrder taxiOrder) {
                // Both error and fail log the message and then let checkResend choose between
                // retrying and failing.
                LogUtil.d("flag=" + taxiOrder.errmsg);
                checkResend(taxiOrder);
            }

            @Override
            public void onFail(TaxiOrder taxiOrder) {
                LogUtil.d("flag=" + taxiOrder.errmsg);
                checkResend(taxiOrder);
            }

            @Override
            public void onSuccess(TaxiOrder carOrder) {
                onRealtimeOrderCreated(carOrder);

                // talkingDataCPA统计
                TalkingDataAppCpa.onCustEvent3();
            }
        });
    }

    private void sendTaxiOrder() {
        DialogHelper.loadingDialog(mActivity, ResourcesHelper.getString(R.string.sending_order), false, null);
        // The resend helper is started before the first request, so checkResend and getTimeTemp
        // work from this attempt onward.
        TaxiOrderResendHelper.start();

        // 判断实时单与预约单
        if (OrderType.Booking == OrderHelper.getSendableByBusiness(Business.Taxi).getCommonAttri().orderType) {
            sendTaxiBookingOrder();
        } else {
            sendTaxiRealtimeOrder();
        }
    }

    /**
     * Realtime request with the same retry handling as booking. On success, a non-empty server
     * message is shown as a toast before the order is processed.
     */
    private void sendTaxiRealtimeOrder() {

        TaxiRequest.createRealtimeOrder(null, null, TaxiOrderResendHelper.getTimeTemp(), new ResponseListener<TaxiOrder>() {

            @Override
            public void onError(TaxiOrder taxiOrder) {
                checkResend(taxiOrder);
            }

            @Override
            public void onFail(TaxiOrder taxiOrder) {
                checkResend(taxiOrder);
            }

            @Override
            public void onSuccess(TaxiOrder carOrder) {
                LogUtil.d("taxiOrderId=" + carOrder.getOid());

                if (!TextUtil.isEmpty(carOrder.getErrorMsg())) {
                    ToastHelper.showShortCompleted(carOrder.getErrorMsg());
                }

                onRealtimeOrderCreated(carOrder);

                // talkingDataCPA统计
                TalkingDataAppCpa.onCustEvent3();
            }

        });
    }

    /**
     * Checks run in order: login, then start address, then the WeChat check. Only when all pass
     * does the send go to checkCarOrderAndSendCarOrder. Activity and listener are stored first, so
     * any tip shown on the way uses them.
     */
    public void sendCarOrder(final Activity activity, CreateOrderListener createListener) {
        mActivity = activity;
        mCreateListener = createListener;
 
        if (!UserHelper.hasLogin()) {
            showCommonTipDialog(Utils.getString(R.string.not_login), mLoginDialogLis, false);
        } else if (!LocationHelper.hasStartAddressSelected()) {
            UiHelper.showTip(R.string.loading_current_address);
        } else if (isValidCheckWx(mActivity)) {
            checkCarOrderAndSendCarOrder();
        }
    }

    /**
     * The taxi checks start with the start and end names, then login (with the login-fail
     * message), then start address; only after those does the order go out.
     */
    public void sendTaxiOrder(Activity activity, CreateOrderListener createListener) {
        mActivity = activity;
        mCreateListener = createListener;

        if (isNullStartAndEndName()) {
            UiHelper.showTip(R.string.has_no_location_tag);
        } else if (!UserHelper.hasLogin()) {
            showCommonTipDialog(ResourcesHelper.getString(R.string.login_fail), mLoginDialogLis, false);
        } else if (!LocationHelper.hasStartAddressSelected()) {
            UiHelper.showTip(R.string.loading_current_address);
        } else {
            checkOrderAndSendOrder();
        }
    }

    /**
     * Single-button info tip with the me_known label. It does nothing when no activity is stored.
     * The field is reassigned on each call, so removeDialog reaches only the newest tip.
     */
    private void showCommonTipDialog(String content, CommonDialogListener listener, boolean cancelable) {

        if (mActivity == null) {
            return;
        }
        tipDialog = new DialogHelper(mActivity);
        tipDialog.setTitleContent(null, content);
        tipDialog.setIconType(IconType.INFO);
        tipDialog.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
        tipDialog.setButtonType(ButtonType.ONE);
        tipDialog.setCancelable(cancelable);
        tipDialog.setListener(listener);
        tipDialog.show();
    }

    /**
     * The submit button has no listener, so pressing it just closes the dialog.
     */
    private void showWXLowVersionDialog() {
		if(!initDialog()){
			return;
		}
        dialog.setTitleContent(null, ResourcesHelper.getString(R.string.pay_wexin_low_version_txt));
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
        dialog.setListener(null);
        dialog.show();
    }

    private void showWXUnstalledDialog() {
        // Logs the same trace key as the code-1019 path.
        TraceLog.addLog("wanliu_confirm_uninstall_weixin_show");
		if(!initDialog()){
			return;
		}
        dialog.setTitleContent(null, ResourcesHelper.getString(R.string.wexin_uninstall_tip));
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
        dialog.setListener(null);
        dialog.show();
    }

    /**
     * Only the low-version and uninstalled callbacks act; the supported callback does nothing.
     */
    private CarPayHelperListener weixinCheckListener = new CarPayHelperListener() {

        @Override
        public void onWXAppLowVersionInstalled() {
            showWXLowVersionDialog();

        }

        @Override
        public void onWXAppSupported(CarPayParams payParams) {

        }

        @Override
        public void onWXAppUnInstalled() {
            showWXUnstalledDialog();
        }
    };

    /**
     * Shows the server's message on a fresh dialog with null icon and button types and no listener
     * set.
     */
    private void validCityTip(final CarOrder order) {
		if(!initDialog()){
			return;
		}
        dialog.setTitleContent(null, order.getErrorMsg());
        dialog.setIconType(null);
        dialog.setButtonType(null);
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        dialog.show();
    }

    /**
     * Implemented by the screen that starts a send; onCreateOrderSuccess runs after the sendable
     * order has been marked sent.
     */
    public static interface CreateOrderListener {
        void onCreateOrderSuccess();
        void onCreateOrderFail();
    }
}
