/*
 * Drives the car-order screen from waiting for the driver, through the trip and its billing, to
 * payment, cancellation and evaluation, all on one controller view backed by a shared map helper.
 * onAttach loads the current order from OrderHelper and builds the dialog, notification and WeChat
 * pay helpers. onCreateView then restores any saved order, builds the controller view, sets it up
 * for the service type passed in the arguments, and registers push listeners. Those listeners
 * cover driver position, realtime fees, total fees, common messages, pay results and WeChat agent
 * messages, and they mutate mOrder in place and redraw the view. Timed work runs through mHandler
 * messages, repeating alarms from CommonAlarmManager, and a self-reposting driver-location
 * runnable, and clear() undoes these when the view is destroyed. Back navigation is a stack of
 * Runnables pushed by popdownBackEvent and run by popupBackEvent.
 */
package com.didi.car.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.car.helper.CarDynamicLogHelper;
import com.didi.car.helper.CarFirstTipDialogHelper;
import com.didi.car.helper.CarMoveAnimationHelper;
import com.didi.car.helper.CarNotificationCountHelper;
import com.didi.car.helper.CarPayHelper;
import com.didi.car.helper.CarPushHelper;
import com.didi.car.helper.CarResendHelper;
import com.didi.car.listener.CarFirstTipListener;
import com.didi.car.listener.CarFirstTipListenerHelper;
import com.didi.car.model.CarCancelTrip;
import com.didi.car.model.CarConsultInfo;
import com.didi.car.model.CarDriver;
import com.didi.car.model.CarFeeDetail;
import com.didi.car.model.CarFeeDetailResult;
import com.didi.car.model.CarFirstTip;
import com.didi.car.model.CarHistoryOrder;
import com.didi.car.model.CarNewFeeDetail;
import com.didi.car.model.CarOrder;
import com.didi.car.model.CarOrderNewRealtimeCount;
import com.didi.car.model.CarOrderRealtimeCount;
import com.didi.car.model.CarOrderState;
import com.didi.car.model.CarPayParams;
import com.didi.car.model.CarPayResult;
import com.didi.car.model.CarPayShare;
import com.didi.car.model.CarPosition;
import com.didi.car.model.CarQuestionNaire;
import com.didi.car.model.CarRedRecordInfo;
import com.didi.car.model.CarRefund;
import com.didi.car.model.CarSNSConfig;
import com.didi.car.model.CarShareCouponInfo;
import com.didi.car.model.CarVoucherInfo;
import com.didi.car.model.CarWxAgent;
import com.didi.car.model.CarWxAgentFailReason;
import com.didi.car.model.CarWxAgentLayer;
import com.didi.car.model.CarWxAgentPayStatus;
import com.didi.car.model.FeeDetail;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.activity.CarCancelTripActivity;
import com.didi.car.ui.activity.CarComplaintActivity;
import com.didi.car.ui.activity.CarComplaintedActivity;
import com.didi.car.ui.activity.CarCostDetailActivity;
import com.didi.car.ui.activity.CarCouponsListActivity;
import com.didi.car.ui.component.CarWaitForArrivalControllerView;
import com.didi.car.ui.component.CarWxAgentCheckDialog;
import com.didi.car.ui.component.CarWxAgentDialog;
import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.alarm.CommonAlarmReceiver;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.RemarkHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.Address;
import com.didi.common.model.BaseObject;
import com.didi.common.model.CommonAttributes;
import com.didi.common.model.Driver;
import com.didi.common.model.LocationInfo;
import com.didi.common.model.NearDrivers;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.notification.CommonNotification;
import com.didi.common.receiver.NetReceiver;
import com.didi.common.service.PositionService;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.webview.EntRemimbusementWebActivity;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.NumberUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.log.helper.HomeBackAppHelper;
import com.didi.frame.map.helper.WaitForArrivelMapHelper;
import com.didi.frame.protobuffer.OrderStat;
import com.didi.frame.protobuffer.PassengerState;
import com.didi.frame.push.PushHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.game.activity.FoundWebActivity;
import com.didi.game.common.utils.O2OUtils;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;
import com.didi.pay.common.bean.CommonPayResp;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationViewHelper;
import com.didi.soso.location.view.LocationView;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.aliapi.ZhifubaoPayHelper;
import com.garvidor.didi.psnger.qqapi.QQPayHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * 等待司机接驾
 */
public class CarWaitForArrivalFragment extends SlideFragment implements
        CarWaitForArrivalControllerView.CarWaitForResponseControllerListener, CarPayHelper.CarPayHelperListener, CarFirstTipListener {
    // CommonMessage Types
    // 半小时提醒
    public static final int COMMON_MESSAGE_TYPE_HALF_HOUR = 1;
    // 换司机
    public static final int COMMON_MESSAGE_TYPE_CHANGE_DRIVER = 2;
    // 司机已就绪
    public static final int COMMON_MESSAGE_TYPE_DRIVER_PREPARED = 4;
    // 司机迟到
    public static final int COMMON_MESSAGE_TYPE_DRIVER_LATE = 5;
    // 开始计费
    public static final int COMMON_MESSAGE_TYPE_START_BILLING = 6;
    // 接驾时间协商取消
    public static final int COMMON_MESSAGE_TYPE_CONSULT_CANCELED = 9;
    // 开始晚点计费
    public static final int COMMON_MESSAGE_TYPE_LATE_BILLING = 10;
    /**
     * No case in onCommonMessagePushReceived handles type 8, so a message of this type only
     * updates the push tip text and the phone drawer.
     */
    public static final int COMMON_MESSAGE_TYPE_PRICE_INVALID = 8;
    // 换司机结果
    public static final int COMMON_MESSAGE_TYPE_CHANGE_DRIVER_RESULT = 12;
    // 服务端取消订单
    public static final int COMMON_MESSAGE_TYPE_CANCEL_FROM_SERVER = 14;
    // 服务器错误，订单关闭
    public static final int COMMON_MESSAGE_TYPE_ERROR_FROM_SERVER = 19;
    // 后台关闭订单
    public static final int COMMON_MESSAGE_TYPE_ORDER_CLOSEED_BY_MIS = 18;
    /**
     * 1st order
     */
    public static final int COMMON_MESSAGE_TYPE_FIRST_GRAB_TIP = 21;

    /**
     * Service types are read from the fragment arguments under SERVICE_TYPE_KEY by getServiceType,
     * with SERVICE_TYPE_NORMAL as the default. Both initContentView and init switch on them, so a
     * new value needs a case in both places.
     */
    public static final int SERVICE_TYPE_CANCEL_TRIP = 32;
    public static final int SERVICE_TYPE_NORMAL = 16;
    public static final int SERVICE_TYPE_PAY = 64;
    public static final int SERVICE_TYPE_PAY_OR_PAID_EVALUATE = 48;

    public static final String SERVICE_TYPE_KEY = "service_type";
    /**
     * Extra key that gotoPinkWebView uses to pass the coupon info object to CarCouponsListActivity
     * alongside the page URL.
     */
    public static final String PARAM_CAR_PINK_DATA = "param_car_pink_data";

    /**
     * Extra key under which the coupon list page returns the chosen CarVoucherInfo;
     * updateCarCouponsInfo reads it only when the result is RESULT_OK.
     */
    public static final String KEY_CAR_TICKET = "car_ticket";

    public static final int STATE_CANCEL_TRIP = 1;
    public static final int STATE_CANCEL_TRIP_CONFIRM = 2;

    /**
     * Request codes that onActivityResult dispatches on. Codes 1, 2 and 4 have cases there, and
     * any other code falls to the default branch and is ignored.
     */
    public static final int REQUEST_CODE_SELECT_CAR_TICKET = 1;
    public static final int REQUEST_CODE_CANCEL_TRIP = 2;
    // 我的小惊喜
    public static final int REQUEST_CODE_GOTO_PINK_URL = 3;
    //申请退款
    public static final int REQUEST_CODE_APPLY_REFUND = 4;

    /**
     * Extra key under which the cancel-trip activity returns its CarCancelTrip result, read by
     * redirectCancelResultFragment.
     */
    public static final String KEY_CANCEL_TRIP_CONTENT_PARAM = "cancel_trip_content";

    /**
     * Values passed as confirmType to CarRequest.confirmWait. In onConsultConfirmed, YES clears
     * mIsTimeConsultShown and NO resends the order through CarResendHelper.
     */
    private static final int CONSULT_YES = 1;
    private static final int CONSULT_NO = 0;

    /**
     * String return codes of refreshCountDownTime, compared with equals. refreshCountDownTime
     * returns an empty string when substatus is 4003 or 4006, and that matches none of these
     * codes, so callers then take no branch.
     */
    private static final String TIME_LESS_ONE_HOUR = "0";
    private static final String TIME_MORE_ONE_HOUR = "-1";
    private static final String TIME_LESS_TO_NOW = "2";
    private static final String TIME_MORE_THREE_DAY = "1";
    private static final String TIME_EXCEPTION = "3";

    /**
     * Durations in milliseconds. TIME_TO_SHOW_DISTANCE is one hour (3,600,000).
     * TIME_TO_JUMP_EVALUATE is three hours, and refreshCountDownTime multiplies it by 24 to get a
     * 72-hour, three-day bound. TIME_TO_DIFF_SIZE is the 10-minute clock-offset threshold used by
     * getCheckedTime.
     */
    private static final long TIME_TO_SHOW_DISTANCE = 1 * 60 * 60 * 1000;
    private static final long TIME_TO_DIFF_SIZE = 10 * 60 * 1000;
    private static final long TIME_TO_HALF_HOUR = 30 * 60 * 1000;
    private static final long TIME_TO_UPDATE_COUNT_DOWN = 60 * 1000;
    private static final long TIME_TO_JUMP_EVALUATE = 3 * 60 * 60 * 1000;

    /**
     * Handler message codes dispatched in mHandler. MARK_POSITION_SENDING and
     * MARK_CHECK_PAY_RESULT are also wrapped in alarm intents by obtainAlarmIntent, so their
     * values pick the intent action there.
     */
    private static final int MARK_POSITION_SENDING = 1;
    private static final int MARK_SEND_RED_DIALOG = 9;
    private static final int MARK_COUNT_DOWN = 3;
    private static final int MARK_EVALUATE = 5;
    private static final int MARK_SHARE_DIALOG = 11;
    private static final int MARK_SHARE_CAR_TICKET = 21;
    private static final int MARK_SNS_CONFIG = 7;
    private static final int MARK_CHECK_PAY_RESULT = 13;
    private static final int MARK_POSITION_SENDING_FOR_CHEAT = 1001;
    private static final int MARK_SHOW_INPUT_METHOD = 15;
    private static final int MARK_CONSULT_COUNT_DOWN = 17;
    private static final int MARK_QUERY_ORDER_STATUS_DOING = 30;
    private static final int MARK_QUERY_ORDER_STATUS_PAY = 31;
    /**
     * Delay between showing the pay-checking loading dialog and starting the repeating pay-result
     * alarm in initPayResultCheckAlarm.
     */
    private static final long TIME_TO_CHECK_PAY_RESULT = 3000;

    /**
     * Order shown on this screen, taken from OrderHelper.getSendable in onAttach and possibly
     * replaced by restoreOrderState. Push handlers and onQueryOrderDetail overwrite its fields in
     * place, so every view update reads the latest state from here.
     */
    private CarOrder mOrder;

    /**
     * Becomes true on the first driver-position push, so the map zooms to the driver only once and
     * later pushes leave the user's zoom alone.
     */
    private boolean mMapZoom;

    /**
     * Set by onDriverPrepared. Once true, driver-position pushes are ignored and realtime fee
     * pushes no longer call onDriverPrepared again.
     */
    private boolean mIsDriverPrepared;

    /**
     * Set by onCancelTripConfirmed(). It turns the title's right button into a complaint entry and
     * stops initCountDownAlarm from rescheduling itself.
     */
    private boolean mIsTripCanceled;

    /**
     * Guards the cost-detail display so that only the first total-count push or order-detail query
     * shows it. While it is true, common-message pushes are also ignored.
     */
    private boolean mIsPayDetailShown;

    /**
     * True after a direct WeChat SDK pay request is sent, but not after an agent bind. onResume
     * uses it to start polling for the pay result once the user comes back from WeChat.
     */
    private boolean mIsWxSdk;

    /**
     * Records a consult cancellation that arrived while the app was not in front; onResume
     * performs the deferred order resend and clears this flag.
     */
    private boolean mIsNeedCarResend;

    /**
     * While the pickup-time consult view is shown, onDriverPositionPushReceived passes no arrival
     * time to the distance marker.
     */
    private boolean mIsTimeConsultShown;

    private Context mContext;

    private CarCancelTrip mCarCancelTrip;

    private CarWaitForArrivalControllerView mControllerView;

    private DialogHelper mDialogHelper;

    private Intent mSendPostionIntent;

    private Intent mCheckPayResultIntent;

    private CarWxAgentDialog carWxAgentDialogHelper;

    private CarWxAgentCheckDialog carWxAgentCheckDialogHelper;

    /**
     * Last known driver position. It comes from the saved order state, from a position push, or
     * from the first track point of a realtime fee push. onDriverPrepared and onDriverStartBilling
     * draw markers only when it is set.
     */
    private CarPosition mCarPosition;

    /**
     * Number of Runnables pushed onto backEventStack; the title's left button is shown while it is
     * above zero.
     */
    private int mBackBlock;

    private CarNotificationCountHelper mNotificationHelper;

    /**
     * Start and end coordinates copied from the order in onAttach, used for the booking markers,
     * the route and the zoom.
     */
    private double mFlat;

    private double mFlng;

    private double mTlat;

    private double mTlng;

    /**
     * Server clock offset in milliseconds from Preferences; getCheckedTime adds it to the local
     * time only when its magnitude is at least 10 minutes.
     */
    private long mPoor;

    private String mCity;

    /**
     * Voucher currently applied to payment. Its ticketId goes into pay-params and pay-info
     * requests, and a null value sends a null or empty ticket id instead.
     */
    private CarVoucherInfo mCarVoucherInfo = null;

    /**
     * Pay params of the last direct WeChat payment; doPayStop reads didiBillId from it, so it must
     * be set before the stop-payment dialog is used.
     */
    private CarPayParams mPayParams;

    /**
     * Order phase sent with driver-location requests. It starts as WaitPick and switches to OnTrip
     * when the driver is prepared, billing starts, a fee push arrives or location polling stops.
     * While it is WaitPick, the departure point is used in place of the device location.
     */
    private OrderStat mOrderStat = OrderStat.WaitPick;

    /**
     * Static, so it is shared by every instance. stopCallDriverLocation sets it, onCreateView
     * clears it, and onResume restarts driver-location polling only while it is false.
     */
    private static boolean needStop = false;

    /**
     * Set when a footer web page is opened. The next pay result or total-count push then finishes
     * the static webActivity and resets this flag.
     */
    private boolean inOtherActivity = false;

    /**
     * Static activity references finished and cleared by this fragment: cancelTripActivity when
     * billing starts or a consult is cancelled, and webActivity on pay or total-count events.
     */
    public static CarCancelTripActivity cancelTripActivity = null;

    public static Activity webActivity = null;

    /**
     * Ten-minute delay before the queryOrderStatus fallback runs after billing or late billing
     * starts, applied only when the order-status switch preference is 1.
     */
    private final int TIME_DELAY_ORDER_STATUS = 10 * 60 * 1000;
    /**
     * Set when the fee detail's payType is one of the business values. onPaySuccessed then
     * defaults refundStatus to 1 instead of 0 for unlisted pay types.
     */
    private boolean userIsBusiness = false;
    /**
     * Refund info copied from the fee detail, and reattached to each new fee detail returned by
     * switchPayTypeClick.
     */
    private CarRefund carRefund = null;
    /**
     * Pay type sent as bookOrderWay in doPayParamsGet; it is updated from every fee detail that
     * switchPayTypeClick receives.
     */
    private int mOrderBusinessPayType = 0;
    private final int SOURCE_CHANGE_BUSINESS = 1;
    private final int SOURCE_CHANGE_BUSINESS_BLANCE = 2;
    /**
     * Last pay-params response. Its carWxAgentFailReason checkbox decides isWxAgent in the next
     * request, and its shareCouponInfo becomes the coupon when payment is marked done locally.
     */
    private CarPayParams carPayParams;
    /**
     * True while the CarPayHelper flow is an agent bind rather than a payment. onPay consumes it
     * to show the bind result, and doWXPayRequest leaves mIsWxSdk unset while it is true.
     */
    private boolean mIsWxAgentPay = false;

    private CarFirstTipDialogHelper carFirstTipDialogHelper;

    @Override
    public void onAttach(Activity activity) {
        // Clears any loading dialog left over from the previous screen before the helpers are
        // built with this activity as their context.
        super.onAttach(activity);
        DialogHelper.removeLoadingDialog();
        mContext = getActivity();
        mDialogHelper = new DialogHelper(mContext);
        mNotificationHelper = new CarNotificationCountHelper(mContext);
        // The WeChat API object is registered with the car app id before CarPayHelper receives it,
        // so pay requests sent through the helper use that registration.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, Constant.WEIXIN_CAR_APP_ID);
        api.registerApp(Constant.WEIXIN_CAR_APP_ID);
        mPayHelper = new CarPayHelper(mContext, api);
        mPayHelper.setListener(this);

        mOrder = (CarOrder) OrderHelper.getSendable();
        // Without a sendable order nothing on this screen can work, so the app restarts and the
        // remaining fields stay unset.
        if (mOrder == null) {
            Utils.appRestart();
            return;
        }

        mCity = mOrder.getCity();
        mFlat = mOrder.getStartLatDouble();
        mFlng = mOrder.getStartLngDouble();
        mTlat = mOrder.getEndLatDouble();
        mTlng = mOrder.getEndLngDouble();
        // Read once here; getCheckedTime uses it for every countdown and half-hour alarm
        // calculation.
        mPoor = Preferences.getInstance().getTimeOffset();
        // Registered here and removed in clear(), so showCarFirstTip can be called while the view
        // exists.
        CarFirstTipListenerHelper.addCarFirstListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs before the controller view is built so that a restored order is the one handed to
        // the view. initContentView must come before init, because init registers push listeners
        // that immediately use mControllerView and the order set on it.
        restoreOrderState(savedInstanceState);
        CarWaitForArrivalControllerView view = mControllerView = new CarWaitForArrivalControllerView(getActivity());
        // Reset for every new view, so the driver-location loop can restart in onResume after a
        // previous view stopped it.
        needStop = false;
        initContentView();
        init();
        return view;
    }

    // bmw first order
    private void checkIfShowFirstTip() {
        // 1st order
        if (CarPushHelper.CAR_FIRST_TIP != null) {
            // The tip is shown at most once per install, controlled by a preference flag. The
            // static CAR_FIRST_TIP is cleared when the dialog is submitted or in clear().
            CarFirstTip carFirstTip = CarPushHelper.CAR_FIRST_TIP;
            if (!Preferences.getInstance().getCarFirstGrabbedShowTip()) {
                showCarFirstGrabbedTip(carFirstTip);
                Preferences.getInstance().setCarFirstGrabbedShowTip(true);
            }

        }
    }

    private void showCarFirstGrabbedTip(CarFirstTip carFirstTip) {
        // for log
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_first_car_show");
        // A new dialog helper is built each time, and the field keeps it so the submit listener
        // can dismiss it.
        carFirstTipDialogHelper = new CarFirstTipDialogHelper(getActivity());
        carFirstTipDialogHelper.setTitleContent(carFirstTip.title, carFirstTip.contentArray);
        carFirstTipDialogHelper.setSubmitBtnText(carFirstTip.btnTxt);
        carFirstTipDialogHelper.setListener(mKnownedDialogLis);
        carFirstTipDialogHelper.show();
    }

    private CarFirstTipDialogHelper.CarDialogHelperListener mKnownedDialogLis = new CarFirstTipDialogHelper.CarDialogHelperListener() {
        @Override
        public void submitOnly() {
            // Clears the pending tip before dismissing, so checkIfShowFirstTip will not show it
            // again through showCarFirstTip.
            CarPushHelper.CAR_FIRST_TIP = null;
            if (carFirstTipDialogHelper != null) {
                carFirstTipDialogHelper.dismiss();
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        // Runs and pops the top back-event Runnable, if there is one, before the normal back
        // handling.
        popupBackEvent(true);
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the driver-location loop before clear() unregisters the rest, so no further
        // location request is posted after the view is gone.
        stopCallDriverLocation();
        clear();
    }

    @Override
    public void onResume() {
        // On each resume the order notification is cancelled, a WeChat return triggers pay-result
        // polling unless a result is already stored, a deferred order resend is performed, and the
        // driver-location loop restarts when animation is on and polling was not stopped.
        super.onResume();
        CommonNotification.cancelNotification();
        // 从微信返回后检查支付结果
        if (!hasPayResult() && mIsWxSdk) {
            mIsWxSdk = false;
            initPayResultCheckAlarm();
        }
        // Consumes the resend that onConsultCanceled deferred because the app was in the
        // background.
        if (mIsNeedCarResend) {
            mIsNeedCarResend = false;
            CarResendHelper.reSendOrderWithoutCreate();
        }
        if (CarMoveAnimationHelper.isAnimationOn && !needStop) {
            // Posted with zero delay; the Runnable reposts itself at the smooth-going frequency
            // until the fragment pauses or stopCallDriverLocation removes it.
            UiThreadHandler.postDelayed(mGetDriverLocationLooper, 0);
            CarPushHelper.registerDriversLocationMessageListener(locationGetListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "order" so that restoreOrderState can recover an order whose driver info was
        // lost during recreation.
        outState.putSerializable("order", mOrder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_CAR_TICKET:
                updateCarCouponsInfo(resultCode, data);
                mIsWxSdk = false;
                break;
            case REQUEST_CODE_CANCEL_TRIP:
                redirectCancelResultFragment(resultCode, data);
                break;
            case REQUEST_CODE_APPLY_REFUND:
                // A successful reimbursement sets refundStatus to 2 on both the order and the
                // view; cancelling the page or a false flag leaves them unchanged.
                if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("ReimbursementSuccess", false)) {
                    mOrder.feeDetail.carRefund.refundStatus = 2;
                    mControllerView.handleRefundView(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新支付界面的抵用券
     *
     * @param resultCode 选择抵用券页面的返回码
     * @param data       订单选择的抵用券的Intent
     */
    private void updateCarCouponsInfo(int resultCode, Intent data) {
        // Only a RESULT_OK return carries a new voucher. A null voucher in the extra is ignored
        // later by updateCouponTicketId.
        if (data != null) {
            // 原来的
            CarVoucherInfo oldCarTicket = mOrder.feeDetail.defaultVoucherInfo;
            if (resultCode == Activity.RESULT_OK) {
                // 现在选择的抵用券信息
                CarVoucherInfo newCarTicket = (CarVoucherInfo) data
                        .getSerializableExtra(KEY_CAR_TICKET);
                updateCouponTicketId(newCarTicket);
            }
        }
    }

    /**
     * Asks the server to recompute fees with the new voucher (payType argument 2, current payment
     * mode). On success it swaps in the returned fee detail and redraws. On failure it shows the
     * server message or a fallback text and keeps the previous voucher.
     */
    private void updateCouponTicketId(final CarVoucherInfo newCarTicket) {
        if (newCarTicket != null) {
            DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.driver_info_loading_txt),
                    false, null);
            ResponseListener<CarFeeDetailResult> listener = new ResponseListener<CarFeeDetailResult>() {

                @Override
                public void onFinish(CarFeeDetailResult t) {
                    super.onFinish(t);
                    DialogHelper.removeLoadingDialog();
                    if (t.getErrorCode() == 0) {
                        // The voucher is stored only after the server accepts it, so a failed
                        // change leaves mCarVoucherInfo as it was.
                        mCarVoucherInfo = newCarTicket;
                        // pricingModel 0 means the fee detail is cast to CarFeeDetail, and any
                        // other value to CarNewFeeDetail. The view is told the new model only when
                        // the value is exactly 1.
                        if (t.pricingModel == 0) {
                            CarFeeDetail newFeeDetail = (CarFeeDetail) t.feeDetail;
                            mOrder.feeDetail = newFeeDetail;
                        } else {
                            CarNewFeeDetail newFeeDetail = (CarNewFeeDetail) t.feeDetail;
                            mOrder.feeDetail = newFeeDetail;
                        }
                        mControllerView.updateCostDetailView(mCarVoucherInfo, mOrder.feeDetail, t.pricingModel == 1, false);
                        mNotificationHelper.costDetail(mCarVoucherInfo, mOrder.feeDetail);
                    } else {
                        String msg = t.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            ToastHelper.showLongError(ResourcesHelper.getString(R.string.wxagent_change_ticket_fail));
                        } else {
                            ToastHelper.showLongError(t.getErrorMsg());
                        }
                    }
                }
            };
            // The current payment mode is sent with the voucher change so that the recomputed fee
            // matches the payment method on screen.
            int paymentMode = mControllerView.getPayMentMode();
            CarRequest.updatePayInfo(mOrder.getOid(), newCarTicket.ticketId, 2,
                    paymentMode, mOrder.feeDetail.carPaymentStr, listener);
        }
    }

    /**
     * 取消行程页面返回后处理取消结果
     *
     * @param resultCode
     * @param data
     */
    private void redirectCancelResultFragment(int resultCode, Intent data) {
        // A cancelled or data-less return leaves the screen unchanged.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        mCarCancelTrip = (CarCancelTrip) data
                .getSerializableExtra(KEY_CANCEL_TRIP_CONTENT_PARAM);
        onCancelTripConfirmed(mCarCancelTrip);
    }

    /**
     * Builds the coupon page URL by appending token, oid and dcq_id pairs directly after
     * ticketActUrl, so any "?" or "&" separator must already end that string. For example, "u?"
     * gives "u?token=T&oid=O&dcq_id=" followed by the voucher id, or by nothing when no voucher is
     * selected.
     */
    private void startCarTicketActivity(String ticketActUrl) {
        Intent ticketIntent = new Intent(mContext, CarCouponsListActivity.class);
        ticketIntent.putExtra("web_view_titile",
                R.string.my_ticket_title);
        StringBuilder urlSb = new StringBuilder();
        urlSb.append(ticketActUrl).append("token").append("=")
                .append(Preferences.getInstance().getToken())
                .append("&")
                .append("oid").append("=").append(mOrder.getOid())
                .append("&")
                .append("dcq_id").append("=");
        if (mCarVoucherInfo == null) {
            urlSb.append("");
        } else {
            urlSb.append(mCarVoucherInfo.ticketId);
        }
        ticketIntent.putExtra("web_view_url",
                urlSb.toString());
        // Opened for a result so that the chosen voucher returns through
        // REQUEST_CODE_SELECT_CAR_TICKET.
        startActivityForResult(ticketIntent, REQUEST_CODE_SELECT_CAR_TICKET);
        TraceLog.addLogByCustom(OrderHelper.getBusinessFlierStr() + "pgxpay08_ck", "[order_id="+mOrder.getOid()+"]");
    }

    private void clear() {
        // Undoes what onAttach and init set up: listeners, alarms, handler work, the location
        // button, map listeners and home-back tracking.
        CarFirstTipListenerHelper.removeCarFirstListener(this);
        CarPushHelper.CAR_FIRST_TIP = null;
        unregisterRealtimeCountPushListener();
        unregisterTotalCountPushListener();
        unregisterCommonMessagePushListener();
        unregisterDriverPositionListener();
        cancelPayResultCheckAlarm();
        cancelPostionSendAlarm();
        mHandler.removeMessages(MARK_COUNT_DOWN);
        // Removes only messages and callbacks posted with this fragment as the token, such as the
        // delayed position-alarm starter in init. Messages queued without a token are removed
        // separately by code.
        mHandler.removeCallbacksAndMessages(this);
        LocationViewHelper.removeChangeListener();
        LocationViewHelper.hideLocation();
        WaitForArrivelMapHelper.removeMapListener();
        WaitForArrivelMapHelper.resetMap();
        HomeBackAppHelper.stop();

        SwitcherHelper.showSwitcher();
    }

    private int getServiceType() {
        // Requires the fragment to have been created with an arguments Bundle.
        return getArguments().getInt(SERVICE_TYPE_KEY, SERVICE_TYPE_NORMAL);
    }

    private void init() {
        // Only the normal service registers the full set of push listeners and timers. The pay
        // service types listen only for pay results, and the cancel-trip type registers nothing.
        switch (getServiceType()) {
            case SERVICE_TYPE_CANCEL_TRIP:
                break;
            case SERVICE_TYPE_NORMAL: {
                initMapView();
                checkTimeConsult();
                registerRealtimeCountPushListener();
                registerTotalCountPushListener();
                registerCommonMessagePushListener();
                registerPayResultPushListener();
                registerDriverPositionListener();
                registerWxAgentMsgPushListener();
                // Booking orders use a half-hour reminder and the countdown. Realtime orders start
                // position sending straight away.
                if (isBookingOrder()) {
                    initHalfHourAlarmIfNeed();
                    initCountDownAlarm();
                } else {
                    // The repeating position alarm starts 1.6 s after view creation, and the SNS
                    // config fetch after 3 s. The Runnable is posted with this fragment as its
                    // token so that clear() can remove it if the view goes away first.
                    mHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            initPositionSendAlarm();
                        }
                    }, this, SystemClock.uptimeMillis() + 1600);
                    mHandler.sendEmptyMessageDelayed(MARK_SNS_CONFIG, 3000);
                }
            }
            break;
            case SERVICE_TYPE_PAY:
                registerPayResultPushListener();
                break;
            case SERVICE_TYPE_PAY_OR_PAID_EVALUATE:
                registerPayResultPushListener();
                break;
            default:
                break;
        }
    }

    private void initMapView() {
        // Booking orders show the start and end markers and the route. They zoom to fit both
        // points only while departure is more than an hour away. refreshCountDownTime also draws
        // the countdown marker as a side effect. Realtime orders show only the user's own marker.
        WaitForArrivelMapHelper.addMapListener();

        if (isBookingOrder()) {
            WaitForArrivelMapHelper.showStartEndMarkerAndLine(mCity, mFlat, mFlng,
                    mTlat, mTlng);
            if (TIME_MORE_ONE_HOUR.equals(refreshCountDownTime())) {
                WaitForArrivelMapHelper.setMapViewZoom(mFlat, mFlng, mTlat, mTlng);
            }
        } else {
            WaitForArrivelMapHelper.showMyLocationMarker();
        }
    }

    private void initLocationView() {
        LocationViewHelper.setBottomMargin(40);
        // The location button recentres on the driver when a driver position is known, and on the
        // device's own location otherwise.
        LocationViewHelper.setChangeListener(new LocationView.ChangeListener() {

            @Override
            public void onchange() {
                if (mCarPosition != null) {
                    WaitForArrivelMapHelper.setMapCenterByPoint(
                            mCarPosition.getLatDouble(),
                            mCarPosition.getLngDouble());
                } else {
                    MapController.setMapCenter(LocationController.getInstance()
                            .getLat(), LocationController.getInstance().getLng());
                }
            }
        });
        LocationViewHelper.showLocation();
    }

    private void initContentView() {
        initLocationView();

        CarWaitForArrivalControllerView automobileView = mControllerView;
        // The fragment is the view's listener, so every controller-view callback below comes back
        // here.
        automobileView.setListener(this);

        if (isFromOrderHistory()) {
            automobileView.setFromHistory(true);
        }

        CarOrder orderTemp = mOrder;
        automobileView.setDriver(orderTemp.carDriver);
        automobileView.setOrder(orderTemp);

        // Scales the whole view tree to the screen before any content is shown.
        WindowUtil.resizeRecursively(automobileView);

        CarPayResult payResult = orderTemp.payResult;
        // isPay equal to 1 is the order's paid flag for the cancel and evaluate setups below.
        boolean paid = orderTemp.isPay == 1;
        int serviceType = getServiceType();
        switch (serviceType) {
            case SERVICE_TYPE_NORMAL:
                initNormalService();
                break;
            case SERVICE_TYPE_CANCEL_TRIP:
                initCancelTripService(automobileView, orderTemp, payResult, paid);
                // Screens for cancelled, payable or paid orders need no live driver tracking, so
                // the location loop stops here and needStop keeps onResume from restarting it.
                stopCallDriverLocation();
                break;
            case SERVICE_TYPE_PAY_OR_PAID_EVALUATE:
                initPayOrPaidEvaluateService(automobileView, orderTemp, payResult,
                        paid);
                stopCallDriverLocation();
                break;
            case SERVICE_TYPE_PAY:
                initArrearageService(automobileView, orderTemp);
                stopCallDriverLocation();
                break;
            default:
                break;
        }

        // Each entry mode pushes its own back action: the pay service clears the booking flag and
        // returns to the previous fragment, history returns to my orders and closes any consult
        // countdown, and booking goes home. A realtime order opened outside history pushes none.
        if (serviceType == SERVICE_TYPE_PAY) {
            popdownBackEvent(new Runnable() {

                @Override
                public void run() {
                    Constant.isBookingSendable = false;
                    FragmentMgr.getInstance().backToPreFragment();
                }
            });
        } else if (isFromOrderHistory()) {
            popdownBackEvent(new Runnable() {
                @Override
                public void run() {
                    FragmentMgr.getInstance().showMyOrdersFragment();
                    cancelTimeConsult();
                }
            });
        } else if (isBookingOrder()) {
            popdownBackEvent(new Runnable() {
                @Override
                public void run() {
                    RedirectEngine.home();
                }
            });
        }
    }

    private void initNormalService() {
        initTitle();
        initPushTipsAndBubble();
        // The hit message is shown once in the drawer and then cleared, so it is not repeated on
        // the next creation.
        if (!TextUtil.isEmpty(CarPushHelper.HIT_MESSAGE)) {
            mControllerView.showDrawerView(CarPushHelper.HIT_MESSAGE);
            CarPushHelper.HIT_MESSAGE = null;
        }
        checkIfShowFirstTip();
    }

    private void initArrearageService(CarWaitForArrivalControllerView automobileView, CarOrder orderTemp) {
        // Calling onCancelTripConfirmed first switches the title to complaint mode and stops the
        // countdown before the cost detail for the arrears is drawn.
        onCancelTripConfirmed();

        mCarVoucherInfo = orderTemp.feeDetail.defaultVoucherInfo;
        automobileView.showdCostDetailView(orderTemp.feeDetail,
                orderTemp.pricingModel == 1, mCarVoucherInfo);
    }

    /**
     * A cancelled order that was paid with payType 1 gets the paid-cancel view. Any other
     * cancelled order gets a CarCancelTrip assembled from the order's own cancel and feedback
     * fields.
     */
    private void initCancelTripService(CarWaitForArrivalControllerView automobileView, CarOrder orderTemp, CarPayResult payResult, boolean paid) {
        onCancelTripConfirmed();
        String cancelOrderTip = orderTemp.cancelOrderTip;
        String feedbackTips = orderTemp.feedbackTips;
        if (paid && orderTemp.payType == 1) {
            automobileView.showPaidCancelTripView(cancelOrderTip,
                    feedbackTips,
                    payResult.payOrderSubTitle, payResult.payOrderTitle);
            automobileView.hideCancelTripView();
        } else {
            CarCancelTrip cancelTrip = new CarCancelTrip();
            cancelTrip.canelLabel = cancelOrderTip;
            cancelTrip.feedbackTips = feedbackTips;
            cancelTrip.feedbackTitle = orderTemp.feedbackTitle;
            cancelTrip.feedback = orderTemp.feedback;
            cancelTrip.isCancel = orderTemp.isCancel;
            automobileView.showCancelTripView(cancelTrip);
        }
        automobileView.showHomeTip();
    }

    /**
     * A stored payResult is the marker for "payment finished". Polling stops and success handling
     * is skipped once it is present.
     */
    private boolean hasPayResult() {
        if (mOrder.payResult != null) return true;
        return false;
    }

    private void initPayOrPaidEvaluateService(CarWaitForArrivalControllerView automobileView, CarOrder orderTemp, CarPayResult payResult, boolean paid) {
        onCancelTripConfirmed();
        // The cost detail is shown when the order is unpaid and the WeChat agent status is missing
        // or not 2. Otherwise the order counts as paid.
        if (!paid && (orderTemp.carWxAgentPayStatus == null || orderTemp.carWxAgentPayStatus.status != 2)) {
            // 显示费用明细界面
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "pgxpay_sw");
            mCarVoucherInfo = orderTemp.feeDetail.defaultVoucherInfo;
            mOrderBusinessPayType = orderTemp.feeDetail.payType;
            carRefund = orderTemp.feeDetail.carRefund;
            checkUserIsBusiness();
            automobileView.showdCostDetailView(orderTemp.feeDetail,
                    orderTemp.pricingModel == 1, mCarVoucherInfo);
        } else {
            if(payResult != null && payResult.couponInfo != null){
                if (payResult.couponInfo.type == 1){
                    if(payResult.couponInfo.pinkPop == 1){
                        // pinkPopTime and popLayerTime are seconds, converted here to
                        // milliseconds: a value of 5 posts the share dialog after 5000 ms.
                        mHandler.sendEmptyMessageDelayed(MARK_SHARE_CAR_TICKET, payResult.couponInfo.pinkPopTime * 1000);
                    }
                }else if(payResult.couponInfo.type == 2){
                    if(payResult.couponInfo.open == 1){
                        mHandler.sendEmptyMessageDelayed(MARK_SHARE_CAR_TICKET, payResult.couponInfo.popLayerTime * 1000);
                    }
                }
            }
            // payResult is dereferenced in this branch, so a paid order reaching here needs a
            // stored pay result.
            automobileView.onPaySucceed(orderTemp,
                    payResult.payOrderSubTitle,
                    payResult.payOrderTitle, orderTemp.carWxAgentPayStatus);
        }
    }

    private boolean isFromOrderHistory() {
        // Arguments without a "from" entry default to -1, which is treated as not from history.
        int from = getArguments().getInt("from", -1);
        return from == FragmentMgr.FROM_HISTORY;
    }

    protected void onOrderTotalCountPushReceived(FeeDetail totalCount, boolean lastCount) {
        // These steps run before the oid check: the location loop stops, the cancel page closes
        // and any footer web page closes.
        stopCallDriverLocation();
        finishCancelTravelUI();
        if(inOtherActivity){
            if(webActivity != null){
                webActivity.finish();
                webActivity = null;
            }
            inOtherActivity = false;
        }
        String oid = mOrder.getOid();
        // A total count for another order, or a null one, is dropped.
        if (totalCount == null || !oid.equals(totalCount.oid))
            return;

        mOrderStat = OrderStat.OnTrip;
        sendPsngerPosition();

        //订单已完成，不需要继续轮询了
        flagReqOrderStatusEnd = true;
        // The order is finished, so both polling phases end and the network listener is removed.
        flagPayResultQuery = true;
        NetReceiver.setNetListener(null);

        // Status 5 is one of the two values that queryOrderStatus treats as final.
        mOrder.commonAttri.status = 5;

        if (carWxAgentDialogHelper != null && carWxAgentDialogHelper.isShowing()){
            carWxAgentDialogHelper.dismiss();
        }
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "pgxpay_sw");
        // Only the first total count reaches the cost-detail view. Later pushes still update the
        // flags above but are otherwise ignored.
        if (!mIsPayDetailShown) {
            mIsPayDetailShown = true;
            onCancelTripConfirmed();

            mOrder.feeDetail = totalCount;

            // 企业支付方式
            if (totalCount.payType == 21) {
                // Pay types 21 to 24 mark the user as business and keep the refund info. Other
                // values leave the earlier business state untouched.
                mOrderBusinessPayType = 21;
                userIsBusiness = true;
                carRefund = totalCount.carRefund;
            } else if (totalCount.payType == 23) {
                mOrderBusinessPayType = 23;
                userIsBusiness = true;
                carRefund = totalCount.carRefund;
            } else if (totalCount.payType == 22) {
                mOrderBusinessPayType = 22;
                userIsBusiness = true;
                carRefund = totalCount.carRefund;
            } else if (totalCount.payType == 24) {
                mOrderBusinessPayType = 24;
                userIsBusiness = true;
                carRefund = totalCount.carRefund;
            }
            // The voucher resets to the server's default for the new fee detail.
            mCarVoucherInfo = totalCount.defaultVoucherInfo;
            mControllerView.showdCostDetailView(totalCount, lastCount, mCarVoucherInfo);
            mNotificationHelper.costDetail(totalCount);

        }
    }

    /**
     * Handles a fee push for the old pricing model. It reads the first track point, so the track
     * list must not be empty. Missed prepared and billing states are replayed first:
     * onDriverPrepared(null), then onDriverStartBilling with null args, which returns before
     * drawing a start-fee marker.
     */
    private void onOrderRealtimeCountPushReceived(final CarOrderRealtimeCount realtimeCount) {

        String oid = mOrder.getOid();
        if (realtimeCount == null || !oid.equals(realtimeCount.oid))
            return;

        if (!mIsDriverPrepared) {
            onDriverPrepared(null);
        }

        if (mOrder.substatus != 4006)
            onDriverStartBilling(" ", null);

        mNotificationHelper.feeRefresh(realtimeCount.fee);
        // The map follows the car only when no move animation runs, the user is not moving the
        // map, this fragment is on top and it is not paused.
        if (!CarMoveAnimationHelper.isAnimationOn) {
            if (!MapController.getMapListener().isMoving() && FragmentMgr.getInstance().isCarWaitForArrivalFragment() && !isPaused()) {
                WaitForArrivelMapHelper.setMapCenterByPoint(realtimeCount.track.get(0).y, realtimeCount.track.get(0).x);
            }
        }

        // The realtime marker is drawn 500 ms later, with visibility tied to whether the fragment
        // is paused at that moment.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WaitForArrivelMapHelper.showRealtimeMarker(realtimeCount, !isPaused());
            }
        }, 500);

        CarPosition position = new CarPosition();
        // In LocationInfo, y holds latitude and x holds longitude.
        position.lat = String.valueOf(realtimeCount.track.get(0).y);
        position.lng = String.valueOf(realtimeCount.track.get(0).x);
        mCarPosition = position;

        mOrderStat = OrderStat.OnTrip;
        sendPsngerPosition();
    }

    /**
     * Same flow as onOrderRealtimeCountPushReceived for the new pricing model, with totalFee in
     * place of fee for the notification.
     */
    private void onOrderNewRealtimeCountPushReceived(final CarOrderNewRealtimeCount realtimeCount) {

        String oid = mOrder.getOid();
        if (realtimeCount == null || !oid.equals(realtimeCount.oid))
            return;

        if (!mIsDriverPrepared) {
            onDriverPrepared(null);
        }

        if (mOrder.substatus != 4006)
            onDriverStartBilling(" ", null);

        mNotificationHelper.feeRefresh(realtimeCount.totalFee);
        if (!CarMoveAnimationHelper.isAnimationOn) {
            if (!MapController.getMapListener().isMoving() && FragmentMgr.getInstance().isCarWaitForArrivalFragment() && !isPaused()) {
                WaitForArrivelMapHelper.setMapCenterByPoint(realtimeCount.track.get(0).y, realtimeCount.track.get(0).x);
            }
        }

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WaitForArrivelMapHelper.showRealtimeMarker(realtimeCount, !isPaused());
            }
        }, 500);

        CarPosition position = new CarPosition();
        position.lat = String.valueOf(realtimeCount.track.get(0).y);
        position.lng = String.valueOf(realtimeCount.track.get(0).x);
        mCarPosition = position;

        mOrderStat = OrderStat.OnTrip;
        sendPsngerPosition();
    }

    /**
     * Drives the booking countdown: substatus 4003 or 4006 only shows the user's marker, under an
     * hour starts position sending, and more than three hours past departure only zooms. More than
     * an hour ahead re-runs this method through MARK_COUNT_DOWN every 60 s. The three-day code and
     * the empty code do nothing.
     */
    private void initCountDownAlarm() {
        if (mOrder.substatus == 4003
                || mOrder.substatus == 4006) {
            WaitForArrivelMapHelper.showMyLocationMarker();
            return;
        }

        String countTime = refreshCountDownTime();
        // For example, departure 1 h 30 min ahead returns "-1" and is rescheduled; 31 minutes
        // later the delay is under an hour, so "0" starts the position alarm.
        if (TIME_LESS_ONE_HOUR.equals(countTime)) {
            // 小于一个小时
            initPositionSendAlarm();
            WaitForArrivelMapHelper.setBookingMapViewZoom(mFlat, mFlng);
            WaitForArrivelMapHelper.showMyLocationMarker();
            return;
        }
        if (TIME_LESS_TO_NOW.equals(countTime)) {
            // 小于当前时间
            WaitForArrivelMapHelper.setBookingMapViewZoom(mFlat, mFlng);
            return;
        }

        if (TIME_MORE_ONE_HOUR.equals(countTime)) {
            // 大于一个小时
            if (!mIsTripCanceled
                    && mOrder.substatus != 4003
                    && mOrder.substatus != 4006) {
                // The rescheduling stops once the trip is cancelled or the substatus changes to
                // 4003 or 4006.
                mHandler.sendEmptyMessageDelayed(MARK_COUNT_DOWN,
                        TIME_TO_UPDATE_COUNT_DOWN);
            }
            return;
        }
    }

    private void initPushTipsAndBubble() {

        int subStatus = mOrder.substatus;

        String pushTips = mOrder.pushTips;

        // The driver position saved in the order state is used as the starting marker before any
        // push arrives.
        if (mOrder.orderState != null && mOrder.orderState.position != null) {
            mCarPosition = mOrder.orderState.position;
        }

        // Replays the saved substatus onto a fresh screen: 4001 draws the driver, 4003 marks the
        // driver prepared, 4005 starts late billing, and 4006 replays the stored realtime fee for
        // the order's pricing model.
        switch (subStatus) {
            case 4001:
                if (mCarPosition != null) {
                    onDriverPositionPushReceived(mCarPosition);
                }
                break;
            case 4003:
                onDriverPrepared(pushTips);
                break;
            case 4005:
                onLateBillingStarted(pushTips);
                break;
            case 4006:
                if (mOrder.pricingModel == 1) {
                    onOrderNewRealtimeCountPushReceived(mOrder.newRealtimeCount);
                } else {
                    onOrderRealtimeCountPushReceived(mOrder.realtimeCount);
                }
                break;
            default:
                break;
        }

        // The saved push tip is always shown in the phone drawer, whatever the substatus.
        mControllerView.showPhoneDrawerView(pushTips);
    }

    private void initTitle() {
        String statusTitle = mOrder.statusTitle;
        if (!TextUtil.isEmpty(statusTitle)) {
            mControllerView.setTitle(statusTitle);
        }
        int substatus = mOrder.substatus;
        // Substatus 4006, which onDriverStartBilling sets, also locks the screen out of
        // cancelling.
        if (substatus == 4006) {
            onCancelTripConfirmed();
        }
    }

    private void initHalfHourAlarmIfNeed() {
        Intent intent = new Intent(mContext, CommonAlarmReceiver.class);
        intent.setAction("book_half_hour_action");
        intent.putExtra("order_id", mOrder.getOid());
        // The delay is the departure time minus the corrected current time minus 30 minutes.
        // Departure 2 h ahead fires in 90 min. A departure 30 min or less ahead gives a
        // non-positive value, and no alarm is set.
        long alarm = mOrder.getTransportTime() - getCheckedTime()
                - TIME_TO_HALF_HOUR;
        if (alarm > 0) {
            // The relative delay is added to the unadjusted device clock because the alarm runs on
            // local time.
            CommonAlarmManager.setOnceAlarm(intent,
                    System.currentTimeMillis() + alarm);
        }
    }

    private long getCheckedTime() {
        long now = System.currentTimeMillis();
        // A small offset is ignored: 5 minutes uses local time unchanged, while 12 minutes
        // (720,000 ms) is added.
        if (mPoor >= TIME_TO_DIFF_SIZE || mPoor <= -TIME_TO_DIFF_SIZE) {
            now = System.currentTimeMillis() + mPoor;
        }
        return now;
    }

    private void cancelHalfHourAlarm() {
        // Built with the same receiver and action as in initHalfHourAlarmIfNeed, without the order
        // id extra.
        Intent intent = new Intent(mContext, CommonAlarmReceiver.class);
        intent.setAction("book_half_hour_action");
        CommonAlarmManager.cancelAlarm(intent);
    }

    private void initPayResultCheckAlarm() {
        // Once a pay result is stored there is nothing to poll for.
        if (hasPayResult()){
            return;
        }
        showLoadingDialog(R.string.pay_checking_txt);
        Message msg = mHandler
                .obtainMessage(MARK_CHECK_PAY_RESULT);
        final Intent intent = obtainAlarmIntent(msg);
        // The alarm receiver sends each tick back to mHandler as MARK_CHECK_PAY_RESULT, which
        // calls doPayResultGet.
        CommonAlarmReceiver.setChkPayResultHandler(mHandler);
        // 弹出loading后，间隔3s再开始检查支付结果.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonAlarmManager.setRepeatingAlarm(intent,
                        Preferences.getInstance().getCarConfigPayResult() * 1000);
            }
        }, TIME_TO_CHECK_PAY_RESULT);
        // Kept so that cancelPayResultCheckAlarm can cancel with the same intent; the interval is
        // the configured seconds times 1000, so 5 polls every 5000 ms.
        mCheckPayResultIntent = intent;
    }

    private void cancelPayResultCheckAlarm() {
        if (mCheckPayResultIntent != null){
            CommonAlarmManager.cancelAlarm(mCheckPayResultIntent);
        }
    }

    private Intent obtainAlarmIntent(Message msg) {
        // Only MARK_POSITION_SENDING and MARK_CHECK_PAY_RESULT get an action; any other code
        // leaves the action null.
        String action = null;
        if (msg.what == MARK_POSITION_SENDING) {
            action = "check_status_action";
        } else if (msg.what == MARK_CHECK_PAY_RESULT) {
            action = "check_pay_result";
        }

        Intent intent = new Intent(mContext, CommonAlarmReceiver.class);
        intent.setAction(action);
        // The Message travels inside the intent so the receiver can deliver it to the handler it
        // was given.
        intent.putExtra("msg", msg);
        return intent;
    }

    private void initPositionSendAlarm() {
        Message msg = mHandler.obtainMessage(MARK_POSITION_SENDING);
        final Intent intent = obtainAlarmIntent(msg);

        CommonAlarmReceiver.setChkAnswerHandler(mHandler);
        // Repeats every 3 s; each tick becomes MARK_POSITION_SENDING, which sends the passenger
        // position through the push channel.
        CommonAlarmManager.setRepeatingAlarm(intent,
                3000);
        mSendPostionIntent = intent;
    }

    private void cancelPostionSendAlarm() {
        if (mSendPostionIntent != null){
            CommonAlarmManager.cancelAlarm(mSendPostionIntent);
        }
    }

    /**
     * Runs on the main thread and is the single dispatcher for timed work: alarm ticks, the
     * countdown refresh, the consult countdown, fallback status and detail queries, the debounced
     * position send and the delayed share dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MARK_POSITION_SENDING:
                    doPositionSend();
                    break;
                case MARK_SNS_CONFIG:
                    doSNSCarConfigGet();
                    break;
                case MARK_CHECK_PAY_RESULT:
                    doPayResultGet();
                    break;
                case MARK_COUNT_DOWN:
                    initCountDownAlarm();
                    break;
                case MARK_CONSULT_COUNT_DOWN:
                    initTimeConsultAlarm();
                    break;
                case MARK_QUERY_ORDER_STATUS_DOING:
                    CarRequest.queryOrderStatus(mOrder.getOid(), 1, queryOrderStatusListener);
                    break;
                case MARK_QUERY_ORDER_STATUS_PAY:
                    onQueryOrderDetail();
                    break;
                case MARK_POSITION_SENDING_FOR_CHEAT:
                    doPositionSendForCheat();
                    break;
                case MARK_SHARE_CAR_TICKET:
                    // The share dialog shows only if the coupon info still exists when the delay
                    // expires.
                    if(mOrder != null && mOrder.payResult != null && mOrder.payResult.couponInfo != null){
                        showCarShareTicketDialog(mOrder.payResult.couponInfo);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void cancelTimeConsult() {
        // Closes the consult popup and drops its pending countdown tick.
        mControllerView.closePopWin();
        cancelTimeConsultAlarm();
    }

    private void initTimeConsultAlarm() {
        // Shows the current value, then ticks again one second later while it is above zero.
        // Starting from 30 it shows 30, 29 … 0 and stops, leaving times at -1.
        mControllerView.updateTimeConsultView(times);
        if (times > 0) {
            mHandler.sendEmptyMessageDelayed(MARK_CONSULT_COUNT_DOWN, 1000);
        }
        times--;
    }

    private void cancelTimeConsultAlarm() {
        mHandler.removeMessages(MARK_CONSULT_COUNT_DOWN);
    }

    /**
     * getResultCount counts pay-result polls, and times holds the consult countdown seconds; both
     * are instance state shared across calls.
     */
    int getResultCount = 0;
    int times = 30;

    private void doPayResultGet() {

        // A result that arrives through push between ticks stops the alarm on the next tick.
        if (hasPayResult()) {
            cancelPayResultCheckAlarm();
            return;
        }

        // Each tick asks the server over the push channel to resend the pay result; the answer
        // arrives through mPayResultLis.
        CarPushHelper.sendGetPayResultMessage(mOrder.getOid(), 0, null);

        // The count is checked before it is incremented, so the 21st tick without a result gives
        // up: the counter resets, the alarm stops and the stop-payment dialog opens.
        if (getResultCount == 20) {
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_pay_stop_show");
            getResultCount = 0;
            removeLoadingDialog();
            cancelPayResultCheckAlarm();
            showPayStopDialog();
            return;
        } else {
            getResultCount++;
            return;
        }
    }

    /**
     * Handles a pay result from push. Results for other orders are dropped, and all polling stops.
     * If a result is already stored, only WeChat agent payment (payType 10) is handled further.
     * Otherwise tradeStatus 1 records success and starts PositionService, and tradeStatus 0
     * returns to the cost detail.
     */
    private void onPayResultGot(CarPayResult result) {
        TraceDebugLog.debugLog("onPayResultGot: " + result);
        mIsWxSdk = false;
        // result.oid is compared with equalsIgnoreCase, so it must not be null.
        if (result == null || !result.oid.equalsIgnoreCase(mOrder.getOid())) {
            TraceDebugLog.debugLog("onPayResultGot: result == null || result.oid != mOrder.getOid() " +  mOrder.getOid());
            return;
        }

        // A footer web page opened during the trip is closed so the result screen is visible.
        if(inOtherActivity){
            if(webActivity != null){
                webActivity.finish();
                webActivity = null;
            }
            inOtherActivity = false;
        }

        // 收到支付结果后停止查询订单状态
        flagReqOrderStatusEnd = true;
        // Ends both polling phases and the alarm before any UI work, so a late tick cannot start
        // another query.
        flagPayResultQuery = true;
        cancelPayResultCheckAlarm();
        if (carWxAgentCheckDialogHelper != null && carWxAgentCheckDialogHelper.isShowing()){
            carWxAgentCheckDialogHelper.dismiss();
        }

        if (hasPayResult()) {
            TraceDebugLog.debugLog("onPayResultGot: hasPayResult ");
            // With a result already stored, agent payment success only refreshes the view. Agent
            // failure shows a failed status and a retry dialog, and resets payType to 0 so the
            // retry is a normal payment.
            if (mOrder.feeDetail.payType == 10) {
                if (result.tradeStatus == 1) {
                    onPayUpdateView(null);
                    return;
                } else if (result.tradeStatus == 0) {


                    CarWxAgentPayStatus status = new CarWxAgentPayStatus();
                    status.status = 0;
                    status.wxAgentTitle = ResourcesHelper.getString(R.string.wxagent_pay_faild);
                    status.wxAgentMsg = ResourcesHelper.getString(R.string.wxagent_pay_faild_tips);

                    onPayUpdateView(status);

                    showPayErrorRetryDialog(ResourcesHelper.getString(R.string.wxagent_pay_faild_dialog_tips));

                    mOrder.feeDetail.payType = 0;
                    return;
                }
            }
            return;
        }

        // Closes whatever dialog mDialogHelper holds before showing the outcome.
        removeDialog();
        if (result.tradeStatus == 1) {
            // Stored first, so every later hasPayResult call returns true and duplicate results
            // are ignored. Status 3 is the other final status for the polling checks.
            mOrder.payResult = result;
            mOrder.commonAttri.status = 3;
            getResultCount = 0;
            removeLoadingDialog();
            if (result.couponInfo != null){
                mOrder.payResult.couponInfo = result.couponInfo;
            }
            onPaySuccessed(result, null);
            showPayFinishShareResult(mOrder.payResult);

            // Starts PositionService with the order id and a business flag once payment succeeds.
            Intent mapServiceIntent = new Intent(mContext,
                    PositionService.class);
            // 订单ID
            mapServiceIntent.putExtra("oid",
                    mOrder.getOid());
            mapServiceIntent.putExtra("business", true);
            mContext.startService(mapServiceIntent);
            return;
        } else if (result.tradeStatus == 0){
            // A failed agent payment falls back to payType 0 and explains the failure before the
            // cost detail is shown again for another attempt.
            if(mOrder.feeDetail.payType == 10){
                mOrder.feeDetail.payType = 0;
                showPayErrorInfoDialog(ResourcesHelper.getString(R.string.wxagent_pay_faild_dialog_tips));
            }
            mControllerView.showCostDetailView(mCarVoucherInfo);
        }
    }

    /**
     * Moves the screen to the paid state. It refreshes the driver, clears the departure point and
     * notifications, sets the refund status and shows the success view.
     */
    private void onPaySuccessed(CarPayResult result, CarWxAgentPayStatus callBackStatus) {
        TraceDebugLog.debugLog("CarWaitForArrvial onPaySuccessed result:"  + result);
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_pay_successed");
        CarDriver driver = mOrder.carDriver;
        // A virtual status of 1 marks the driver as timed out before the driver view is refreshed.
        if (Preferences.getInstance().getVirtualStatus() == 1) {
            driver.timeout = true;
        }
        mControllerView.setDriver(driver);
        DepartureHelper.clearDepart();
        CommonNotification.cancelNotification();
        mNotificationHelper.payResult();
        // refundStatus follows payType: 20, 22 and 24 give 1; 21 and 23 give 2; any other value
        // gives 1 for a business user and 0 otherwise. Nothing changes without fee detail or
        // refund info.
        if(mOrder.feeDetail != null && mOrder.feeDetail.carRefund != null){
            switch (mOrder.feeDetail.payType) {
                case 20:
                case 22:
                case 24:
                    mOrder.feeDetail.carRefund.refundStatus = 1;
                    break;
                case 21:
                case 23:
                    mOrder.feeDetail.carRefund.refundStatus = 2;
                    break;
                default:
                    if (userIsBusiness) {
                        mOrder.feeDetail.carRefund.refundStatus = 1;
                    } else {
                        mOrder.feeDetail.carRefund.refundStatus = 0;
                    }
                    break;
            }
        }

        mControllerView.onPaySucceed(mOrder, result.payOrderSubTitle,
                result.payOrderTitle, callBackStatus);
    }

    private void onPayUpdateView(CarWxAgentPayStatus callBackStatus) {
        // Redraws only the pay status area; the order is not changed.
        mControllerView.onPayUpdateView(callBackStatus);
    }

    private void onPaidCostDetailGot(CarFeeDetailResult result) {
        // A response without fee detail shows an error toast instead of the detail page.
        if (result.feeDetail != null) {
            Intent intent = new Intent(mContext, CarCostDetailActivity.class);
            intent.putExtra("pricing_mode", result.pricingModel);
            intent.putExtra("car_fee_detail",
                    result.feeDetail);
            startActivity(intent);
        } else {
            ToastHelper.showLongError(R.string.detail_fee_error);
        }
    }

    private void doPaidCostDetailGet() {
        showLoadingDialog(R.string.detail_fee_loading);
        // The loading dialog closes on every outcome, and the detail page opens only for a
        // validated response.
        CarRequest.getFeeDetail(mOrder.getOid(), new ResponseListener<CarFeeDetailResult>() {
            @Override
            public void onFinish(CarFeeDetailResult result) {
                removeLoadingDialog();
                if (HttpHelper.validate(result)) {
                    onPaidCostDetailGot(result);
                }
            }
        });
    }

    private void doPayStop() {
        String oid = mOrder.getOid();
        ResponseListener<BaseObject> listener = new ResponseListener<BaseObject>() {

            @Override
            public void onFinish(BaseObject result) {
                onPayStoped(result);
            }
        };
        // Needs mPayParams, which is set only by doWXPayRequest for a non-agent payment.
        CarRequest.doPayStop(oid, mPayParams.didiBillId, listener);
    }

    private void onPayStoped(BaseObject result) {
        // 1022 shows "already paid", 0 shows stop success, and any response failing validation
        // shows the network-error dialog. A non-zero code that still validates shows nothing.
        if (result.getErrorCode() == 1022) {
            showHasPaidDialog(R.string.pay_paid_no_need_stop);
            return;
        }
        if (result.getErrorCode() == 0) {
            // 支付单已成功关闭
            showPayStopSuccessDialog(R.string.pay_stop_success);
            return;
        }
        if (!HttpHelper.validate(result)) {
            showPayStopNetErrorDialog();
            return;
        }
    }

    private void doSNSCarConfigGet() {
        // The order id is captured when the request is sent and passed back with the result to the
        // view.
        final String orderId = mOrder.getOid();
        ResponseListener<CarSNSConfig> callback = new ResponseListener<CarSNSConfig>() {
            @Override
            public void onSuccess(CarSNSConfig t) {
                onSnsConfigGot(orderId, t);
            }
        };
        CarRequest.getSNSConfig(OrderHelper.getBusiness(), orderId,
                callback);
    }

    private void onSnsConfigGot(String orderId, CarSNSConfig t) {
        // Responses that BaseObject.isAvailable rejects leave the share config unset.
        if (BaseObject.isAvailable(t)) {
            mControllerView.setCarShare(orderId, t);
        }
    }

    protected void doPositionSend() {
        CarPushHelper.sendPassengerPositionMessage();
    }

    protected void doPositionSendForCheat() {
        // Sends the passenger location with the normal passenger state; it is reached only through
        // the 5 s debounce in sendPsngerPosition.
        CarPushHelper.sendLocation(false, PassengerState.PassengerStateNormal
                .getValue());
    }

    /**
     * flagReqOrderStatusEnd ends status polling, and flagPayResultQuery ends the follow-up
     * order-detail polling. The total-count push, the pay result and the detail query set them.
     */
    private boolean flagReqOrderStatusEnd = false;
    private boolean flagPayResultQuery = false;

    private Runnable queryOrderStatus = new Runnable() {
        @Override
        public void run() {
            // Installs netListener on every run so that network changes keep the fallback polling
            // going.
            NetReceiver.setNetListener(netListener);

            // Polling runs only while the app is in front, the network is up and push is
            // disconnected. It schedules one status query unless the order has ended or its status
            // is already 5 or 3.
            if (Utils.isAppTopFront(mContext, Utils.getPackageName(mContext))) {
                if (Utils.isNetworkConnected() && !PushHelper.isConnected()) {
                    // 推送未连接时轮询订单状态
                    if (!flagReqOrderStatusEnd && mOrder.commonAttri.status != 5 && mOrder.commonAttri.status != 3) {
                        // Replacing any pending query keeps repeated triggers from stacking
                        // duplicate requests.
                        mHandler.removeMessages(MARK_QUERY_ORDER_STATUS_DOING);
                        mHandler.sendEmptyMessageDelayed(MARK_QUERY_ORDER_STATUS_DOING, Preferences.getInstance().getQueryCarOrderStatus() * 1000);
                        return;
                    }
                }
            }

            return;
        }
    };

    /**
     * On each network change while in front and without push, it schedules the next query. While
     * the order is in progress that is a status query; once it has ended, it is an order-detail
     * query until a pay or detail result has been found.
     */
    private NetReceiver.NetListener netListener = new NetReceiver.NetListener() {
        @Override
        public void callback() {
            if (Utils.isAppTopFront(mContext, Utils.getPackageName(mContext))) {
                if (!PushHelper.isConnected()) {
                    if (flagReqOrderStatusEnd) {
                        if (!flagPayResultQuery) {
                            mHandler.removeMessages(MARK_QUERY_ORDER_STATUS_PAY);
                            mHandler.sendEmptyMessageDelayed(MARK_QUERY_ORDER_STATUS_PAY, Preferences.getInstance().getQueryCarOrderStatus() * 1000);
                        }
                    } else {
                        mHandler.removeMessages(MARK_QUERY_ORDER_STATUS_DOING);
                        mHandler.sendEmptyMessageDelayed(MARK_QUERY_ORDER_STATUS_DOING, Preferences.getInstance().getQueryCarOrderStatus() * 1000);
                    }
                }
            }
        }
    };

    private ResponseListener<CarOrderState> queryOrderStatusListener = new ResponseListener<CarOrderState>() {

        @Override
        public void onSuccess(CarOrderState state) {
            // Statuses other than 5 and 3 keep status polling alive. Either of those two ends it
            // and fetches the full order detail.
            if (state.status != 5 && state.status != 3) {
                flagReqOrderStatusEnd = false;
            } else {
                flagReqOrderStatusEnd = true;
                onQueryOrderDetail();
            }

            // switchOpen 0 turns the fallback off entirely: the listener is removed and the status
            // phase is marked finished.
            if (state.switchOpen == 0) {
                NetReceiver.setNetListener(null);
                flagReqOrderStatusEnd = true;
            }
        }
    };

    private void onQueryOrderDetail() {
        // Rebuilds mOrder from the history record: order fields, common attributes, and start and
        // end addresses. If the order has ended and its cost detail was not shown yet, it shows
        // the pay or evaluate screen.
        CarRequest.getHistroyOrderDetail(mOrder.getOid(), new ResponseListener<CarHistoryOrder>() {
            @Override
            public void onFinish(CarHistoryOrder result) {
                // The first valid response ends all fallback polling.
                if (result.isAvailable()) {
                    NetReceiver.setNetListener(null);
                    flagPayResultQuery = true;
                    mOrder.evaluateMark = result.isCmt;
                    mOrder.isPay = result.isPay;
                    mOrder.evaluateContent = result.evacontent;
                    mOrder.evaluateScore = result.evastar;

                    mOrder.share = result.share;
                    // A null tip becomes 0; a non-numeric string would throw from Integer.valueOf.
                    mOrder.tip = result.tip != null ? Integer.valueOf(result.tip) : 0;
                    mOrder.remark = result.extraInfo;
                    mOrder.carDriver = result.driver;
                    mOrder.feeDetail = result.feeDetail;
                    mOrder.payResult = result.payResult;
                    mOrder.isCancel = result.isCancel;
                    mOrder.cancelOrderTip = result.closeTips;
                    mOrder.feedbackTips = result.feedbackTips;
                    mOrder.feedback = result.feedback;
                    mOrder.feedbackTitle = result.feedbackTitle;
                    mOrder.payType = result.payType;
                    mOrder.complaintState = result.cpnstate;
                    mOrder.statusTitle = result.statusTitle;
                    mOrder.complaintContent = result.cpncontent;
                    mOrder.substatus = result.substatus;
                    mOrder.createTime = result.createTime;
                    mOrder.carModelList = result.carModelList;

                    CommonAttributes attributes = new CommonAttributes();
                    // type 0 is a realtime order and anything else a booking.
                    attributes.orderType = result.type == 0 ? OrderType.Realtime : OrderType.Booking;
                    attributes.transportTime = result.departureTime;

                    mOrder.oid = result.oid;
                    attributes.city = result.cityName;
                    attributes.status = result.status;
                    attributes.area = result.area;

                    // Only input 0 maps to Voice; -1 and every other value map to Text.
                    attributes.inputType = result.input == -1 ?
                            InputType.Text : (result.input == 0 ? InputType.Voice : InputType.Text);

                    mOrder.commonAttri = attributes;
                    // An empty place name falls back to the raw address. Both addresses take
                    // result.area as their city id.
                    Address start = new Address();
                    start.setName(TextUtils.isEmpty(result.fName) ? result.from : result.fName);
                    start.setAddress(result.from);
                    start.lat = result.fromlat;
                    start.lng = result.fromlng;
                    start.cityId = result.area;
                    start.setCity(result.cityName);

                    Address end = new Address();
                    end.setName(TextUtils.isEmpty(result.tName) ? result.to : result.tName);
                    end.setAddress(result.to);
                    end.lat = result.tolat;
                    end.lng = result.tolng;
                    end.cityId = result.area;
                    end.setCity(result.cityName);

                    mOrder.setStartPlace(start);
                    mOrder.setEndPlace(end);

                    mOrder.pushTips = result.pushTips;
                    mOrder.bubbleInfo = result.bubbleInfo;
                    mOrder.driverNum = result.driverNum;
                    mOrder.isFromRecovery = false;

                    if (!TextUtils.isEmpty(result.extraInfo)) {
                        RemarkHelper.setRemark(result.extraInfo);
                    }

                    // A missing agent status in the response keeps the one already on the order.
                    if (result.carWxAgentPayStatus != null) {
                        mOrder.carWxAgentPayStatus = result.carWxAgentPayStatus;
                    }

                    // 结束轮询的状态
                    if (result.status == 5 || result.status == 3) {
                        // Shown only once: the push path and this query share mIsPayDetailShown,
                        // and nothing is drawn without fee detail.
                        if (!mIsPayDetailShown) {
                            mIsPayDetailShown = true;
                            if (mOrder.feeDetail != null) {
                                initPayOrPaidEvaluateService(mControllerView, mOrder, mOrder.payResult,
                                        mOrder.isPay == 1);
                                mNotificationHelper.costDetail(mOrder.feeDetail);
                            }
                        }
                    }
                }
            }
        });
    }

    private void doTripCancel() {
        showLoadingDialog(R.string.cancel_trip_loading_tip);
        // Uses the global current order id rather than mOrder, so the two must refer to the same
        // order.
        String oid = OrderHelper.getOid();
        ResponseListener<CarCancelTrip> listener = new ResponseListener<CarCancelTrip>() {

            @Override
            public void onFinish(CarCancelTrip result) {
                removeLoadingDialog();
                // errno 0 opens the cancel page with the server's data and returns through
                // REQUEST_CODE_CANCEL_TRIP. 1030 shows a dialog that leads home, 1035 goes home
                // after a toast, and other codes show the server message.
                if (result.errno == 0) {
                    Intent intent = new Intent(mContext,
                            CarCancelTripActivity.class);
                    intent.putExtra(
                            "cancel_trip_driver_data",
                            result);
                    startActivityForResult(intent, REQUEST_CODE_CANCEL_TRIP);
                } else if (result.errno == 1030) {
                    showOrderCanceledDialog(result.errmsg);
                } else if (result.errno == 1035) {
                    ToastHelper.showLongInfo(result.errmsg);
                    RedirectEngine.home();
                } else {
                    UiHelper.showTip(result.errmsg);
                }
            }
        };
        CarRequest.cancelTrip(oid, 1, "", listener);
    }

    public void doCostDetailGet() {
        // Fetches the fee detail after a paid cancellation; the result is drawn by
        // onCostDetailGot.
        showLoadingDialog(R.string.wait_for_arrival_cancel_trip_waiting_txt);
        ResponseListener<CarFeeDetailResult> listener = new ResponseListener<CarFeeDetailResult>() {
            @Override
            public void onFinish(CarFeeDetailResult result) {
                onCostDetailGot(result);
            }
        };
        String oid = mOrder.getOid();
        CarRequest.getFeeDetail(oid, listener);
    }

    public void onCostDetailGot(CarFeeDetailResult result) {
        removeLoadingDialog();
        removeDialog();
        if (HttpHelper.validate(result)) {
            onCancelTripConfirmed();
            // payMark 0 stores the fee detail and shows it for payment. payMark 1 shows the
            // paid-cancel view, reading payTitle from the fee detail. Other values only lock the
            // screen.
            if (result.payMark == 0) {
                TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "pgxpay_sw");
                mOrder.feeDetail = result.feeDetail;
                mControllerView.showdCostDetailView(result.feeDetail,
                        result.pricingModel == 1, mCarVoucherInfo);
            }
            if (result.payMark == 1) {
                mControllerView.showPaidCancelTripView(
                        R.string.wait_for_arrival_wantless,
                        result.feeDetail.payTitle, null);
                mControllerView.hideCancelTripView();
            }
        }
    }

    @Override
    public void onItemTypeChecked(String feedback) {
        // An empty feedback URL opens nothing; the page is loaded without cache.
        if (!TextUtils.isEmpty(feedback)) {
            WebViewModel model = new WebViewModel();
            model.isSupportCache = false;
            model.url = feedback;
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("data_model", model);
            startActivity(intent);
        }
    }

    @Override
    public void onFooterArrivalClicked() {
    }

    @Override
    public void onFooterCloseClicked() {
    }

    @Override
    public void onFooterHomeClicked() {
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_mytrip_gohome_click");
        // Stops tracking, hides the switcher and runs the top back action before going home.
        stopCallDriverLocation();
        SwitcherHelper.hideSwitcher();
        popupBackEvent(true);
        RedirectEngine.home();
    }

    private void finishCancelTravelUI() {
        // Finishes the cancel-trip page if one is open, and clears the static reference so it is
        // not finished twice.
        if (cancelTripActivity != null) {
            cancelTripActivity.finish();
            cancelTripActivity = null;
        }
    }

    @Override
    public void onFooterOpClicked() {
        // Chooses what the footer button opens from the coupon type. Type 0, or no coupon, opens
        // the trip share. Type 1 opens the pink page when pinkOpen is 1, and type 2 opens the
        // share-ticket view when displayCoupon is 1. Otherwise it falls back to the trip share,
        // and other types do nothing.
        CarPayResult payResult = mOrder.payResult;
        TraceDebugLog.debugLog("CarWaitForArrvial onFooterOpClicked payResult:" + payResult);
        int type = 0;
        if (payResult != null && payResult.couponInfo != null){
            type = payResult.couponInfo.type;
        }
        if(0 == type){
            showMyTripView();
        }else if(1 == type){
            if(payResult != null && payResult.couponInfo != null && payResult.couponInfo.pinkOpen == 1){
                TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_share_love_resend");
                gotoPinkWebView(payResult);
            }else{
                showMyTripView();
            }
        }else if(2 == type){
            if(payResult != null && payResult.couponInfo != null && payResult.couponInfo.displayCoupon == 1){
                CarDynamicLogHelper.createShareLog(OrderHelper.getBusiness(), "pay_share_send_hongbao_ck", "");
                mControllerView.showShareTicketView(mOrder.payResult.couponInfo);
            }else{
                showMyTripView();
            }
        }
    }

    private void showMyTripView(){
        // A red record with mIsRed 1 takes precedence over the share; with neither, nothing opens.
        CarRedRecordInfo redInfo = mOrder.redRecord;
        CarPayShare share = mOrder.share;
        if (redInfo != null && redInfo.mIsRed == 1) {
            mControllerView.showRedView(redInfo);
        } else if(share != null){
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_my_trip_share_click");
            mControllerView.showShareView(share);
        }
    }

    private void gotoPinkWebView(CarPayResult payResult) {
        // The pink URL first passes through Utils.getCommonCarUrl; an empty result opens nothing.
        // display_type 3 is passed to the coupon list activity.
        String updatePinkUrl = Utils.getCommonCarUrl(payResult.couponInfo.pinkUrl);
        if (!TextUtil.isEmpty(updatePinkUrl)) {
            Intent intent = new Intent(MainActivity.getActivity(), CarCouponsListActivity.class);
            intent.putExtra("display_type", 3);
            intent.putExtra(PARAM_CAR_PINK_DATA, payResult.couponInfo);
            intent.putExtra("web_view_titile", R.string.detail_car_pink_web_title);
            intent.putExtra("web_view_url", updatePinkUrl);
            startActivity(intent);
        }
    }

    @Override
    public void onFooterFoundClicked() {
        WebViewModel model = new WebViewModel();
        model.title = "";
        model.isPostBaseParams = true;
        model.url = Preferences.getInstance().getFootbarGameUrl();
        model.customparams = O2OUtils.getBizParams(1, 301);
        model.source = "footbar_game";

        Intent intent = new Intent(getActivity(), FoundWebActivity.class);
        intent.putExtra("data_model", model);
        startActivity(intent);
        // Marks that a web page is open, so the next pay result or total count finishes the static
        // webActivity.
        inOtherActivity = true;
        TraceLog.addLogByCustom("carwait_game_clicked", "[pager_id=5][channel_id=301][show_id=2]");
    }

    @Override
    public void onFooterPayClicked() {
        WebViewModel model = new WebViewModel();
        model.title = "";
        model.isPostBaseParams = true;
        model.url = Preferences.getInstance().getFootbarFoodUrl();
        model.customparams = O2OUtils.getBizParams(1, 301);
        model.source = "footbar_food";

        Intent intent = new Intent(getActivity(), FoundWebActivity.class);
        intent.putExtra("data_model", model);
        startActivity(intent);
        inOtherActivity = true;
        TraceLog.addLogByCustom("carwait_food_clicked", "[pager_id=5][channel_id=301][show_id=1]");
    }

    @Override
    public void onFooterQuestionClicked() {
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_mytrip_question_click");
        showLoadingDialog(R.string.driver_info_loading_txt);
        // The loading dialog is removed in each of the three outcome callbacks; success opens the
        // questionnaire URL without cache.
        CarRequest.getQuestionNaire(mOrder.oid, new ResponseListener<CarQuestionNaire>() {
            @Override
            public void onError(CarQuestionNaire result) {
                super.onError(result);
                removeLoadingDialog();
                ToastHelper.showLongError(result.errmsg);
            }

            @Override
            public void onFail(CarQuestionNaire result) {
                super.onFail(result);
                removeLoadingDialog();
                ToastHelper.showLongError(ResourcesHelper.getString(R.string.net_failed));
            }

            @Override
            public void onSuccess(CarQuestionNaire result) {
                super.onSuccess(result);
                removeLoadingDialog();

                WebViewModel model = new WebViewModel();
                model.isSupportCache = false;
                model.url = result.url;
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("data_model", model);
                startActivity(intent);
            }
        });
    }

    private void sendNotification(String title, String msg) {
        // Empty messages send no notification; the notification targets this activity's class.
        if (TextUtil.isEmpty(msg)) {
            return;
        }

        CommonNotification.sendNotification(title, msg,
                mContext.getClass());
    }

    private boolean onDriverChanged(String msg) {
        // Works on the order from OrderHelper, which must be the same object as mOrder for the
        // driver view to match.
        CarOrder order = (CarOrder) OrderHelper.getSendable();
        order.carDriver.timeout = true;
        mControllerView.setDriver(order.carDriver);
        boolean toCancel = false;
        // A driver change after the driver was prepared is handled as a cancellation. The returned
        // flag tells onCommonMessagePushReceived to skip the phone drawer.
        if (mIsDriverPrepared) {
            onCancelTripConfirmed();
            mControllerView.showCancelTripView(msg, "");
            toCancel = true;
            if (!TextUtil.isEmpty(msg)) {
                showDriverChangedInfoDialog(msg);
            }
        }

        sendNotification(
                ResourcesHelper.getString(R.string.wait_for_arrival_dirver_change),
                msg);
        return toCancel;
    }

    /**
     * @param args args[0] 换司机成功或失败（true,false） args[1] 新司机信息（CarDriver）
     */
    private boolean onDriverChangeFinished(String msg, Object... args) {
        // args[0] is the success Boolean and args[1] the new CarDriver. A non-Boolean first
        // argument counts as failure, and a non-driver second argument stores a null driver.
        mNotificationHelper.driverChange();
        CarDriver driver;
        boolean success = false;
        if (args == null || args.length == 0) {
            return false;
        }
        if (args[0] instanceof Boolean) {
            success = (Boolean) args[0];
        }
        if (args[1] instanceof CarDriver) {
            driver = (CarDriver) args[1];
        } else {
            driver = null;
        }
        mOrder.carDriver = driver;
        boolean toCancel = false;
        // On failure, the cancel view is shown and true is returned so the phone drawer is
        // skipped.
        if (success) {
            mControllerView.setDriver(driver);
        } else {
            toCancel = true;
            onCancelTripConfirmed();
            mControllerView.showCancelTripView(msg, "");
        }
        sendNotification(
                ResourcesHelper.getString(R.string.wait_for_arrival_dirver_change),
                msg);
        return toCancel;
    }

    private void onDriverPrepared(String msg) {
        // Map work needs a known driver position. For example, a position push before this call
        // lets it place the arrived marker and zoom, but without one only the state below changes.
        if (mCarPosition != null) {
            Double lat = mCarPosition.getLatDouble();
            Double lng = mCarPosition.getLngDouble();
            mOrderStat = OrderStat.OnTrip;
            String tip = ResourcesHelper.getString(R.string.wait_for_arrival_prepared);
            // Setting 4003 here makes refreshCountDownTime and initCountDownAlarm stop the
            // countdown for this order.
            mOrder.substatus = 4003;
            mHandler.removeMessages(MARK_COUNT_DOWN);
            cancelHalfHourAlarm();

            WaitForArrivelMapHelper.showMyLocationMarker();
            if (CarMoveAnimationHelper.isAnimationOn) {
                MarkerController.updateDriverArrivalMarkerBubble(new LatLng(lat, lng), tip);
            } else {
                WaitForArrivelMapHelper.showCarArrivedMarker(lat, lng, tip);
            }
            WaitForArrivelMapHelper.setWaitForArrivalMapViewZoom(lat, lng);
        }
        // These steps run with or without a position: position sending stops, the booking route
        // goes away, a notification is sent and a debounced location send is scheduled.
        mIsDriverPrepared = true;
        cancelPostionSendAlarm();
        if (mOrder.isBooking()) {
            WaitForArrivelMapHelper.removeBookingRoute();
        }
        sendNotification(
                ResourcesHelper.getString(R.string.wait_for_arrival_driver_prepared_label),
                msg);

        sendPsngerPosition();
    }

    /**
     * @param args args[0]:初始化起步价
     */
    private void onDriverStartBilling(String msg, Object... args) {
        // Marks billing as started (substatus 4006) and locks the screen out of cancelling. When
        // args[0] carries a Float start fee and the driver position is known, it draws a synthetic
        // realtime marker at the driver with fee equal to the start fee.
        finishCancelTravelUI();
        mOrder.substatus = 4006;
        // With the switch on, fallback status polling starts 10 minutes later in case push drops
        // during the trip.
        if (Preferences.getInstance().getCarOrderStatusSwitch() == 1) {
            mHandler.postDelayed(queryOrderStatus, TIME_DELAY_ORDER_STATUS);
        }
        onCancelTripConfirmed();
        mControllerView.onStartBilling();
        sendNotification(
                ResourcesHelper.getString(R.string.wait_for_arrival_start_billing_label),
                msg);
        // The realtime fee handlers pass null args, so they stop here and never draw the start-fee
        // marker.
        if (mCarPosition == null || args == null || args.length == 0) {
            return;
        }
        // args[0] must be a Float; another type would fail the cast.
        float startFee = (Float) args[0];
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.x = mCarPosition.getLngDouble();
        locationInfo.y = mCarPosition.getLatDouble();
        CarOrderRealtimeCount realTimeCount = new CarOrderRealtimeCount();
        realTimeCount.isInit = true;
        realTimeCount.track = new ArrayList<LocationInfo>();
        realTimeCount.track.add(locationInfo);
        realTimeCount.startFee = startFee;
        realTimeCount.fee = startFee;
        WaitForArrivelMapHelper.showRealtimeMarker(realTimeCount, true);

        mNotificationHelper.startBilling(realTimeCount.fee);
        mOrderStat = OrderStat.OnTrip;
        sendPsngerPosition();
    }

    private void onLateBillingStarted(String msg) {
        // Late billing also arms the delayed status-polling fallback when the switch is on.
        if (Preferences.getInstance().getCarOrderStatusSwitch() == 1) {
            mHandler.postDelayed(queryOrderStatus, TIME_DELAY_ORDER_STATUS);
        }
        mControllerView.onDriverLateBillingStarted();
        sendNotification(
                ResourcesHelper.getString(R.string.wait_for_arrival_late_billing_label),
                msg);
    }

    private void onConsultCanceled() {
        finishCancelTravelUI();
        mControllerView.onConsultSubmitSucceed();
        ToastHelper
                .showLongCompleteMessage(R.string.consult_canceled_tip);
        // The order is resent right away when the app is in front; otherwise the resend waits for
        // onResume.
        if (Utils.isAppTopFront(mContext, Utils.getPackageName(mContext))) {
            CarResendHelper.reSendOrderWithoutCreate();
        } else {
            mIsNeedCarResend = true;
        }
    }

    protected void onEvaluateSubmited(BaseObject result) {
        removeLoadingDialog();
        if (HttpHelper.validate(result)) {
            DepartureHelper.clearDepart();
            mControllerView.onEvaluateSubmitSuccessed();
            mControllerView.setFlagEvaluateStarClicked(false);
        }
        // The location flag is updated with value 3 whether the evaluation was accepted or not.
        CarRequest.updateLocationFlag(mOrder.getOid(), 3, null);
    }

    private void doEvaluateSubmit(String label, int score, String phone,
                                  String feedback) {
        // The loading dialog stays until onEvaluateSubmited runs.
        showLoadingDialog(R.string.eva_waiting_txt);
        String oid = mOrder.getOid();
        ResponseListener<BaseObject> listener = new ResponseListener<BaseObject>() {

            @Override
            public void onFinish(BaseObject result) {
                onEvaluateSubmited(result);
            }
        };
        CarRequest.doComment(oid, score, phone, feedback, label, listener);
    }

    @Override
    public void onEvaluatingViewClicked() {
        // Runs and pops the top back action, which for an evaluation in progress leaves the
        // evaluating state.
        popupBackEvent(true);
    }

    @Override
    public void onEvaluateEditShown() {
    }

    @Override
    public void onEvaluateFinishShown() {
    }

    @Override
    public void onEvaluateShown() {
    }

    @Override
    public void onEvaluateStarClicked() {
        // The star flag makes the back action be pushed only once per evaluation; popupBackEvent
        // and a successful submit clear it.
        if (!mControllerView.isFlagEvaluateStarClicked()) {
            mControllerView.setFlagEvaluateStarClicked(true);
            popdownBackEvent(new Runnable() {
                @Override
                public void run() {
                    mControllerView.onEvaluatingBackClicked();
                }
            });
        }
    }

    @Override
    public void onEvaluateSubmitClicked(String label, int score, String phone,
                                        String feedback) {
        doEvaluateSubmit(label, score, phone, feedback);
    }

    @Override
    public void onTimeConsultViewShown() {
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_confirm_wait_meet");
        // Starts the consult countdown from the current value of times.
        initTimeConsultAlarm();
    }

    @Override
    public void onTimeConsultYesClicked(View v) {
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_confirm_wait_accpet");
        doConsultConfirm(CONSULT_YES);
    }

    @Override
    public void onTimeConsultNoClicked(View v) {
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_confirm_wait_rejection");
        doConsultConfirm(CONSULT_NO);
    }

    protected void onConsultConfirmed(int confirmType, BaseObject result) {
        removeLoadingDialog();
        // Failed requests keep the consult view as it was.
        if (!HttpHelper.validate(result))
            return;

        if (confirmType == CONSULT_YES) {
            mIsTimeConsultShown = false;
        }

        if (confirmType == CONSULT_NO) {
            CarResendHelper.reSendOrderWithoutCreate();
        }
        mControllerView.onConsultSubmitSucceed();
    }

    private void doConsultConfirm(final int confirmType) {
        showLoadingDialog(R.string.consult_waiting_txt);
        String oid = mOrder.getOid();
        ResponseListener<BaseObject> listener = new ResponseListener<BaseObject>() {

            @Override
            public void onFinish(BaseObject result) {
                onConsultConfirmed(confirmType, result);
            }
        };
        // Requires orderState and its consultInfo, whose consultMin is sent with the answer.
        CarRequest.confirmWait(oid, confirmType,
                mOrder.orderState.consultInfo.consultMin, listener);
    }

    private void showLoadingDialog(int strId) {
        String msg = ResourcesHelper.getString(strId);
        DialogHelper.loadingDialog(mContext, msg, false, null);
    }

    private void removeDialog() {
        // Dismisses only the dialog held in mDialogHelper; each show method replaces that
        // reference, so an earlier dialog cannot be dismissed through it.
        if (mDialogHelper != null) {
            mDialogHelper.dismiss();
        }
    }

    private void removeLoadingDialog() {
        DialogHelper.removeLoadingDialog();
    }

    private void restoreOrderState(Bundle state) {
        // The saved order is used only when the live order has lost its driver; otherwise the
        // freshly loaded order is kept. An analytics event records each replacement.
        if (state != null) {
            Serializable order = state.getSerializable("order");
            // 恢复后司机信息丢失时使用保存的订单
            if (order != null && order instanceof CarOrder && mOrder.carDriver == null) {
                mOrder = (CarOrder) order;
                TCAgent.onEvent(BaseApplication.getAppContext(), "error_car", "instanceordernotnull");
                return;
            }
        }
    }

    private Runnable mGetDriverLocationLooper = new Runnable() {

        @Override
        public void run() {
            // The loop ends when the fragment is paused or there is no driver; onResume restarts
            // it.
            if (isPaused() || mOrder == null || mOrder.carDriver == null) {
                return;
            }
            List<Long> driversId = new ArrayList<Long>(0);
            // The driver id string is parsed as a long; a non-numeric id would throw here.
            driversId.add(Long.parseLong(mOrder.carDriver.did));
            double lat;
            double lng;
            // While waiting for pickup with a chosen departure point, that point is sent instead
            // of the device location.
            if (DepartureHelper.isUseDepart() && mOrderStat == OrderStat.WaitPick) {
                lat = NumberUtil.strToDouble(DepartureHelper.getLatString());
                lng = NumberUtil.strToDouble(DepartureHelper.getLngString());
            } else {
                lat = LocationController.getInstance().getLat();
                lng = LocationController.getInstance().getLng();
            }
            CarPushHelper.sendMsgCallDriverLocation(Business.Car, lat, lng, mOrderStat, driversId);
            // Reposts itself with the interval from preferences, so the request rate follows that
            // setting.
            UiThreadHandler.postDelayed(mGetDriverLocationLooper, Preferences.getInstance().getSmoothGoingFreguency());
        }
    };

    CarPushHelper.DriversLocationGetListener locationGetListener = new CarPushHelper.DriversLocationGetListener() {
        @Override
        public void onDriversLocationReceived(NearDrivers driversLocation) {
            if (driversLocation == null || CollectionUtil.isEmpty(driversLocation.drivers)) {
                return;
            }

            // 只取第一个司机
            Driver locationDriver = null;
            // Only the first entry of the drivers map is used; ordering depends on the map type.
            Iterator iterator = driversLocation.drivers.entrySet().iterator();
            if (iterator.hasNext()) {
                locationDriver = (Driver) ((Map.Entry) iterator.next()).getValue();
            }

            MarkerController.updateDriverArrivalMarker(locationDriver);
            // The ETA bubble updates only before the driver is prepared, after which
            // onDriverPrepared shows its own tip.
            if (!TextUtil.isEmpty(driversLocation.etaStr) && !mIsDriverPrepared) {
                MarkerController.updateDriverArrivalMarkerBubble(driversLocation.etaStr);
            }
        }
    };

    private void stopCallDriverLocation() {
        // needStop keeps onResume from restarting the loop, and OnTrip is the phase sent from now
        // on.
        needStop = true;
        mOrderStat = OrderStat.OnTrip;
        CarPushHelper.unregisterDriversLocationMessageListener();
        UiThreadHandler.removeCallbacks(mGetDriverLocationLooper);
        MarkerController.removeDriverArrivalMarker();
    }

    @Override
    public void onCoseDetailInstructionClicked() {

        WebViewModel mode = new WebViewModel();
        String ulr;

        if (isFromOrderHistory()) {
            String district = mOrder.getHistoryDistrict();
            // Flier orders pass 1 to the price-rule URL builders and others pass 0. History orders
            // also pass the stored district.
            ulr = CarRequest.getPiceRuleHistoryUrl(district, OrderHelper.getBusiness() == Business.Flier ? 1 : 0);
        } else {
            ulr = CarRequest.getPiceRuleUrl(OrderHelper.getBusiness() == Business.Flier ? 1 : 0);
        }
        mode.url = ulr;
        mode.isSupportCache = false;
        mode.isPostBaseParams = false;

        Intent web = new Intent(mContext, WebActivity.class);
        web.putExtra("data_model", mode);
        startActivity(web);
    }

    @Override
    public void onCostDetailCouponsClicked(String ticketUrl) {
        startCarTicketActivity(ticketUrl);
    }

    @Override
    public void onCostDetailViewShown() {
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_pay_show");
    }

    @Override
    public void onCostDetailPayClicked() {
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_pay_confirm");

        // Payment needs network and a fee detail; otherwise nothing is requested.
        if (!Utils.isNetworkConnected()) {
            ToastHelper.showLongInfo(R.string.net_fail_tip);
            return;
        }

        if (mOrder.feeDetail == null) {
            return;
        }

        doPayParamsGet();
    }

    protected void onPayParamsGot(CarPayParams result) {
        // Routes the pay-params response. Code 0 starts the chosen channel. 1022 shows "already
        // paid". 10801 and 10802 show close dialogs. 10666 shows the paid view or starts polling.
        // 10688 handles agent-pay failure, and 10620 reports an unsupported pay type. Any other
        // code shows the server message.
        removeLoadingDialog();
        TraceDebugLog.debugLog("car--onPayParamsGot params:" + result.toString());
        int errorCode = result.getErrorCode();
        if (errorCode == 0) {
            carPayParams = result;

            // Payment mode 129 goes to QQPayHelper and 137 to ZhifubaoPayHelper, both using fields
            // of this response.
            switch (result.payMentMode) {
                case 129:
                    LogUtil.d("-----------onPayParamsGot PAY_CHANNEL_ID_QQ");
                    QQPayHelper.sendQQPayRequest(carPayParams.qqParams);
                    break;
                case 137:
                    LogUtil.d("-----------onPayParamsGot PAY_CHANNEL_ID_ZHIFUBAO");
                    ZhifubaoPayHelper.sendZhifubaoPayRequest(getActivity(), carPayParams.prepayStr);
                    break;
                default:
                    // For other modes, an empty prepayId means nothing is left to pay through the
                    // SDK, so the paid view is shown directly. Otherwise WeChat support is checked
                    // before paying.
                    if (TextUtils.isEmpty(carPayParams.prepayId)) {
                        showPaidView(carPayParams);
                    } else {
                        mPayHelper.checkWxSupport(result);
                    }
                    break;
            }
        } else if (errorCode == 1022) {//1022：已支付
            if (!TextUtil.isEmpty(result.getErrorMsg())) {
                showHasPaidDialog(result.getErrorMsg());
            } else {
                showHasPaidDialog(R.string.pay_paid_no_need_pay);
            }
        } else if (errorCode == 10801) {
            showPayCloseDialog(R.string.pay_close_title,
                    R.string.pay_close_content);
            return;
        } else if (errorCode == 10802) {
            showPayCloseDialog(R.string.pay_recharge_close_title,
                    R.string.pay_recharge_close_content);
            return;
        } else if (errorCode == 10666) {
            carPayParams = result;
            // Agent status 2 counts as paid. Anything else starts polling for the pay result.
            if (carPayParams.carWxAgentPayStatus != null && carPayParams.carWxAgentPayStatus.status == 2) {
                showPaidView(carPayParams);
            } else {
                // 轮询支付结果
                initPayResultCheckAlarm();
            }
        } else if (errorCode == 10688) {
            carPayParams = result;
            // With agent payment (payType 10), the failure reason dialog is shown if provided.
            // Otherwise the pay type falls back to 0 and the cost detail is redrawn for another
            // method.
            if (mOrder.feeDetail.payType == 10){
                if(carPayParams.carWxAgentFailReason != null){
                    showPayAgentReasonInfoDialog(carPayParams.errmsg,carPayParams.carWxAgentFailReason);
                }else{
                    showPayTypeNotSupported(result.getErrorMsg());
                }
            }else{
                mOrder.feeDetail.payType = 0;
                mControllerView.showCostDetailView(mCarVoucherInfo);
                return;
            }
        } else if (errorCode == 10620) {
            showPayTypeNotSupported(result.getErrorMsg());
        } else {
            showPayCloseDialog(result.getErrorMsg());
        }
    }

    private void showPaidView(CarPayParams payParams) {

        // Skipped if a result is already stored, so the success path runs at most once.
        if (hasPayResult()){
            return;
        }

        // Builds the result locally from the fee title and any share coupon, then follows the same
        // success path as a pushed result, including PositionService.
        CarPayResult payResult = new CarPayResult();
        payResult.payOrderSubTitle = mOrder.feeDetail.payTitle;
        payResult.payOrderTitle = ResourcesHelper.getString(R.string.detail_pay_success);
        if (payParams.shareCouponInfo != null) {
            payResult.couponInfo = payParams.shareCouponInfo;
        }
        mOrder.payResult = payResult;
        onPaySuccessed(payResult, payParams.carWxAgentPayStatus);
        showPayFinishShareResult(payResult);
        Intent mapServiceIntent = new Intent(mContext,
                PositionService.class);
        // 订单ID
        mapServiceIntent.putExtra("oid",
                mOrder.getOid());
        mapServiceIntent.putExtra("business", true);
        mContext.startService(mapServiceIntent);
    }

    private void showPayFinishShareResult(CarPayResult payResult) {
        // Type 1 waits pinkPopTime seconds when pinkPop is 1; type 2 waits popLayerTime seconds
        // when open is 1. For example, popLayerTime 3 shows the share dialog after 3000 ms.
        if (payResult.couponInfo != null) {
            if (payResult.couponInfo.type == 1) {
                if (payResult.couponInfo.pinkPop == 1) {
                    mHandler.sendEmptyMessageDelayed(MARK_SHARE_CAR_TICKET, payResult.couponInfo.pinkPopTime * 1000);
                }
            } else if (payResult.couponInfo.type == 2 && payResult.couponInfo.open == 1) {
                mHandler.sendEmptyMessageDelayed(MARK_SHARE_CAR_TICKET, payResult.couponInfo.popLayerTime * 1000);
            }
        }
    }

    /**
     * 支付方式改变后，需要更新费用明细界面
     *
     * @param payType 支付类型
     * @param payMode 支付方式
     */
    private void switchPayTypeClick(int payType, int payMode, final boolean isRefresh) {
        // Requests a fee recomputation for the new pay type and mode with the current voucher. On
        // success it takes the returned default voucher, business pay type and fee detail.
        // isRefresh is passed through to the view.
        DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.driver_info_loading_txt),
                false, null);

        String ticketId = "";
        if (mCarVoucherInfo != null) {
            ticketId = mCarVoucherInfo.ticketId;
        }
        CarRequest.updatePayInfo(mOrder.getOid(), ticketId, payType,
                payMode, mOrder.feeDetail.carPaymentStr, new ResponseListener<CarFeeDetailResult>() {
                    @Override
                    public void onFinish(CarFeeDetailResult t) {
                        super.onFinish(t);
                        DialogHelper.removeLoadingDialog();
                        if (t.getErrorCode() == 0) {
                            mCarVoucherInfo = t.feeDetail.defaultVoucherInfo;
                            if (t.pricingModel == 0) {
                                CarFeeDetail feeDetail = (CarFeeDetail) t.feeDetail;
                                mOrderBusinessPayType = feeDetail.payType;
                                mOrder.feeDetail = feeDetail;
                            } else {
                                CarNewFeeDetail feeDetail = (CarNewFeeDetail) t.feeDetail;
                                mOrderBusinessPayType = feeDetail.payType;
                                mOrder.feeDetail = feeDetail;
                            }

                            // The refund info kept from the earlier fee detail is reattached to
                            // the new one.
                            if (carRefund != null) {
                                mOrder.feeDetail.carRefund = carRefund;
                            }

                            mControllerView.updateCostDetailView(mCarVoucherInfo, mOrder.feeDetail, t.pricingModel == 1, isRefresh);
                            mNotificationHelper.costDetail(mCarVoucherInfo, mOrder.feeDetail);
                        } else {
                            String msg = t.getErrorMsg();
                            if (TextUtils.isEmpty(msg)) {
                                ToastHelper.showLongError(ResourcesHelper.getString(R.string.submit_failed));
                            } else {
                                ToastHelper.showLongError(t.getErrorMsg());
                            }
                        }
                    }
                });
    }

    private void checkUserIsBusiness() {
        // Only turns the flag on; a later non-business pay type does not turn it off.
        if (mOrderBusinessPayType == 21
                || mOrderBusinessPayType == 24
                || mOrderBusinessPayType == 23
                || mOrderBusinessPayType == 20
                || mOrderBusinessPayType == 22) {
            userIsBusiness = true;
        }
    }

    private void doPayParamsGet() {
        mIsWxAgentPay = false;
        // Removing the network listener ends fallback polling once the user starts paying.
        netListener = null;
        int payType = mControllerView.getPayMentMode();
        // With fee payType 0, mode 128 is sent as 127.
        if (mOrder.feeDetail.payType == 0 && payType == 128) {
            payType = 127;
        }
        if (payType == 129) {
            // QQ payment stops early with a notice when QQ pay is not supported.
            if (!QQPayHelper.checkQQPaySupport()) {
                showMsgConfirmDialog(DidiApp.getAppContext().getString(R.string.pay_qq_unsupported_tip));
                return;
            }
        }
        showLoadingDialog(R.string.pay_waiting_txt);
        String oid = mOrder.getOid();
        ResponseListener<CarPayParams> listener = new ResponseListener<CarPayParams>() {
            @Override
            public void onFinish(CarPayParams t) {
                onPayParamsGot(t);
            }
        };
        String ticketId = null;
        if (mCarVoucherInfo != null) {
            ticketId = mCarVoucherInfo.ticketId;
        }

        // The agent checkbox from the previous failed agent attempt decides whether this request
        // asks for agent pay; with no previous response it is 0.
        int isWxAgent = 0;
        if (carPayParams != null && carPayParams.carWxAgentFailReason != null) {
            isWxAgent = carPayParams.carWxAgentFailReason.checkboxSelected ? 1 : 0;
        }

        int bookOrderWay = mOrderBusinessPayType;
        String phone = Preferences.getInstance().getPhone();

        // Channel 8 is sent for payType 10 and 0 otherwise.
        int channelId = (mOrder.feeDetail.payType == 10) ? 8 : 0;

        CarRequest.doGetGenPayParams(oid, ticketId, bookOrderWay, isWxAgent, phone, null, null, channelId, payType, listener);
        CarRequest.updateLocationFlag(oid, 5, null);
    }

    private void doWXPayRequest(CarPayParams payParams) {
        if (payParams == null) {
            return;
        }
        // Agent binds skip this so onResume does not poll for a payment that was never made, and
        // mPayParams keeps the last real payment for doPayStop.
        if (!mIsWxAgentPay) {
            mIsWxSdk = true;
            mPayParams = payParams;
        }
        mPayHelper.sendWXPayRequest(payParams);
    }

    private void doWxAgent() {
        DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.driver_info_loading_txt),
                false, null);

        // Bind request with argument 2. Code 0 runs the WeChat support check in agent mode, 10608
        // shows the already-bound notice, and 10603 shows the server message. Other codes show a
        // generic failure with retry.
        CarRequest.doWxAgentBind(2, new ResponseListener<CarPayParams>() {
            @Override
            public void onFinish(CarPayParams t) {
                super.onFinish(t);
                DialogHelper.removeLoadingDialog();
                if (t.getErrorCode() == 0) {
                    mIsWxAgentPay = true;
                    mPayHelper.checkWxSupport(t);
                } else if (t.getErrorCode() == 10608) {
                    showWxAgentOneButton(null, ResourcesHelper.getString(R.string.wxagent_binded));
                } else if (t.getErrorCode() == 10603) {
                    showWxAgentFaild(t.getErrorMsg());
                } else {
                    showWxAgentFaild(ResourcesHelper.getString(R.string.wxagent_binded_fail));
                }
            }
        });
    }

    private void wxAgentShouldToast() {

        CarRequest.getWxAgentShouldToast(new ResponseListener<CarWxAgentLayer>() {
            @Override
            public void onFinish(CarWxAgentLayer t) {
                DialogHelper.removeLoadingDialog();
                if (t.getErrorCode() == 0) {
                    if (t.payst == 1) {
                        // payst 1 and 2 pick the success and info icons. The content is split on
                        // "&" into separate lines, and other values show nothing.
                        showDialog(CommonDialog.IconType.RIGHT, t.title, t.content.split("&"));
                        TraceLog.addLog("wanliu_wxagent_car_show_success");
                    } else if (t.payst == 2) {
                        showDialog(CommonDialog.IconType.INFO, t.title, t.content.split("&"));
                    }
                }
            }
        });
    }

    private void showWxAgentOneButton(String title, String content) {
        // Skipped once the fragment is detached, since the dialog needs the activity.
        if (getActivity() == null)
            return;

        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(title, content);
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setListener(dialogHelperListener);
        mDialogHelper.show();
    }

    @Override
    public void showCarFirstTip() {
        // do bmw first order
        checkIfShowFirstTip();
    }

    public void onPay(CommonPayResp result) {

        // A completed agent bind only asks whether to show the bind result and skips pay handling.
        if (mIsWxAgentPay) {
            mIsWxAgentPay = false;
            wxAgentShouldToast();
            return;
        }

        mIsWxSdk = false;
        TraceDebugLog.debugLog("taxi--onpay result code:" + result.getErrno() + " msg:" + result.getErrmsg());
        // Only errno 0 starts polling for the result; other codes leave the cost detail on screen.
        switch (result.getErrno()) {
            case 0:
                initPayResultCheckAlarm();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPayTypeItemClicked(int payType, int payMode) {
        mIsWxAgentPay = false;
        // Switching the pay method resets agent mode and stops network-driven polling before the
        // fee is recomputed.
        netListener = null;
        switchPayTypeClick(payType, payMode, false);
    }

    public void onCancelTripConfirmed(CarCancelTrip result) {
        removeLoadingDialog();
        CarDriver driver = mOrder.carDriver;
        // The driver's timeout and protect status come from the cancel response and are shown
        // before the outcome.
        driver.timeout = result.timeout;
        driver.protectStatus = result.protectStatus;
        mControllerView.setDriver(driver);
        // 1030 shows the cancel view at once, before validation.
        if (result.errno == 1030) {
            onCancelTripConfirmed();
            // 取消行程
            mControllerView.showCancelTripView(result);
            return;
        }
        if (HttpHelper.validate(result)) {
            boolean isFree = result.cancelType == 0;
            boolean noNeedPay = result.payType == 2;
            // A free cancellation (cancelType 0) or payType 2 shows the cancel view. Otherwise the
            // cancellation fee detail is fetched one second later.
            if (isFree || noNeedPay) {
                onCancelTripConfirmed();
                mControllerView.showCancelTripView(result);
            } else {
                // 需要支付取消费用时拉取费用明细
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doCostDetailGet();
                    }
                }, 1000);
            }
        }
    }

    public void onCancelTripConfirmed() {
        // Can run many times from different paths. Each call marks the trip cancelled, lets the
        // view change, and stops the countdown and the half-hour alarm.
        mIsTripCanceled = true;
        mControllerView.onCancelTripConfirmed();
        mHandler.removeMessages(MARK_COUNT_DOWN);
        cancelHalfHourAlarm();
    }

    /**
     * 预约时间距现在大于一小时且不足三天时显示倒计时，返回 -1；超过三天返回 1；
     * 已过出发时间三小时以上返回 2；其余返回 0
     */
    private String refreshCountDownTime() {

        int subStatus = mOrder.substatus;
        // The substatus guard also shows the user's marker before returning the empty code, which
        // matches none of the TIME_* codes.
        if (4003 == subStatus
                || 4006 == subStatus) {
            WaitForArrivelMapHelper.showMyLocationMarker();
            return "";
        }

        // Uses the offset-corrected time from getCheckedTime.
        long delayTime = mOrder.getTransportTime() - getCheckedTime();
        // 如果大于一小时，不足三天，则显示倒计时
        if (delayTime > TIME_TO_SHOW_DISTANCE && delayTime <= TIME_TO_JUMP_EVALUATE * 24) {
            // Hours and leftover minutes for the marker: a delay of 9,300,000 ms gives 2 hours and
            // (9,300,000 − 7,200,000) / 60,000 = 35 minutes.
            int time = (int) (delayTime / TIME_TO_SHOW_DISTANCE);
            int minutes = (int) ((delayTime - time * TIME_TO_SHOW_DISTANCE) / (1000 * 60));
            WaitForArrivelMapHelper.showTimeDownMarker(time, minutes);
            return TIME_MORE_ONE_HOUR;
        } else if (delayTime > TIME_TO_JUMP_EVALUATE * 24) {
            return TIME_MORE_THREE_DAY;
        } else if (delayTime <= -TIME_TO_JUMP_EVALUATE) {
            return TIME_LESS_TO_NOW;
        }
        return TIME_LESS_ONE_HOUR;
    }

    /**
     * 判断是否为预约订单
     */
    private boolean isBookingOrder() {
        // Compares the order type reported by the order against Booking.
        if (mOrder.getOrderType() == OrderType.Booking) {
            return true;

        }
        return false;

    }

    protected void onDriverPositionPushReceived(CarPosition position) {

        TraceDebugLog.debugLog("onDriverPositionPushReceived");

        // After the driver is prepared the arrived marker stays in place, so later positions are
        // ignored.
        if (mIsDriverPrepared) {
            return;
        }
        mCarPosition = position;
        Double lat = position.getLatDouble();
        Double lng = position.getLngDouble();

        // Zooms to the driver only on the first position.
        if (!mMapZoom) {
            mMapZoom = true;
            WaitForArrivelMapHelper.setWaitForArrivalMapViewZoom(lat, lng);
        }

        String distance = position.distance;

        String arrivedTime = null;
        // 接驾时间协商显示时不显示到达时间
        if (!mIsTimeConsultShown) {
            // arrivedTime stays null while the consult view is shown, so the marker gets no time.
            arrivedTime = String.valueOf(position.arrivedTime);
        }

        TraceDebugLog.debugLog("onDriverPositionPushReceived lat " + lat + " lng " + lng + " distance" + distance);
        if (!TextUtil.isEmpty(distance)) {
            distance = Utils.getFormattedDistance(distance);
        }
        // 到达时间为0时按1分钟显示
        if (arrivedTime != null && (arrivedTime.equals("0")
                || arrivedTime.equals("0.0"))) {
            arrivedTime = "1";
        }
        // 动画进行中时不更新距离标记
        if (!CarMoveAnimationHelper.isAnimationOn) {
            WaitForArrivelMapHelper.showDistanceMarker(lat, lng, distance,
                    arrivedTime);
        }

        sendPsngerPosition();
    }

    private void sendPsngerPosition() {
        // Debounces the location send: each call restarts a 5 s timer, so a burst of calls sends
        // the location once, 5 s after the last one.
        mHandler.removeMessages(MARK_POSITION_SENDING_FOR_CHEAT);
        mHandler.sendEmptyMessageDelayed(MARK_POSITION_SENDING_FOR_CHEAT,
                5000);
    }

    private void registerDriverPositionListener() {
        // Listens only for positions of this order's id.
        CarPushHelper.registerDriverPositionListener(mOrder.getOid(),
                mDriverPositionLis);
    }

    private void unregisterDriverPositionListener() {
        CarPushHelper.unregisterDriverPositionListener();
    }

    private CarPushHelper.DriverPositionListener mDriverPositionLis = new CarPushHelper.DriverPositionListener() {

        @Override
        public void onDriverPositionReceived(CarPosition position) {
            onDriverPositionPushReceived(position);
        }
    };
    /**
     * Created in onAttach with the registered WeChat API; this fragment is its listener.
     */
    private CarPayHelper mPayHelper;

    protected void onCommonMessagePushReceived(final int type, final String msg,
                                             final Object... args) {

        // Once the cost detail is shown, trip messages no longer change the screen.
        if (mIsPayDetailShown) {
            return;
        }

        mControllerView.setCommonPushTipMessage(msg);
        boolean toCancel = false;

        // Types 14 and 19 show the default cancel text, and 18 shows the pushed text when there is
        // one. Unhandled types only update the tip and the drawer.
        switch (type) {
            case COMMON_MESSAGE_TYPE_CHANGE_DRIVER:
                toCancel = onDriverChanged(msg);
                break;
            case COMMON_MESSAGE_TYPE_DRIVER_PREPARED:
                onDriverPrepared(msg);
                break;
            case COMMON_MESSAGE_TYPE_CHANGE_DRIVER_RESULT:
                toCancel = onDriverChangeFinished(msg, args);
                break;
            case COMMON_MESSAGE_TYPE_START_BILLING:
                onDriverStartBilling(msg, args);
                break;
            case COMMON_MESSAGE_TYPE_LATE_BILLING:
                onLateBillingStarted(msg);
                break;
            case COMMON_MESSAGE_TYPE_CONSULT_CANCELED:
                onConsultCanceled();
                break;
            case COMMON_MESSAGE_TYPE_ERROR_FROM_SERVER:
            case COMMON_MESSAGE_TYPE_CANCEL_FROM_SERVER:
                onCancelTripConfirmed();
                mControllerView.showCancelTripView(R.string.wait_for_arrival_cancel_trip);
                break;
            case COMMON_MESSAGE_TYPE_ORDER_CLOSEED_BY_MIS:
                onCancelTripConfirmed();
                if (TextUtils.isEmpty(msg)) {
                    mControllerView.showCancelTripView(R.string.wait_for_arrival_cancel_trip);
                } else {
                    mControllerView.showCancelTripView(msg, "");
                }
                break;
            default:
                break;
        }

        // A message that turned into a cancellation is not repeated in the phone drawer.
        if (!toCancel) {
            mControllerView.showPhoneDrawerView(msg);
        }
    }

    private void registerCommonMessagePushListener() {
        CarPushHelper.registerCommonMesssageListener(mCommonMessageLis);
    }

    private void unregisterCommonMessagePushListener() {
        CarPushHelper.unregisterCommonMesssageListener();
    }

    private void registerRealtimeCountPushListener() {
        // Listeners for both pricing models are registered, so pushes of either model reach this
        // screen.
        CarPushHelper.registerOrderRealtimeCountListener(mRealtimeCountLis);
        // 新计价模型
        CarPushHelper.registerOrderNewRealtimeCountListener(mNewRealtimeCountLis);
    }

    private void unregisterRealtimeCountPushListener() {
        CarPushHelper.unregisterOrderRealtimeCountListener();
        // 新计价模型
        CarPushHelper.unregisterOrderNewRealtimeCountListener();
    }

    private CarPushHelper.OrderRealtimeCountListener mRealtimeCountLis = new CarPushHelper.OrderRealtimeCountListener() {

        @Override
        public void onOrderRealtimeCountReceived(CarOrderRealtimeCount totalCount) {
            onOrderRealtimeCountPushReceived(totalCount);
        }
    };

    private CarPushHelper.OrderNewRealtimeCountListener mNewRealtimeCountLis = new CarPushHelper.OrderNewRealtimeCountListener() {
        @Override
        public void onOrderRealtimeCountReceived(CarOrderNewRealtimeCount newRealtimeCount) {
            onOrderNewRealtimeCountPushReceived(newRealtimeCount);
        }
    };

    private void registerTotalCountPushListener() {
        // Both total-count listeners feed onOrderTotalCountPushReceived, so the first arrival of
        // either kind shows the cost detail.
        CarPushHelper.registerOrderTotalCount(mTotalCountLis);
        CarPushHelper.registerOrderNewTotalCount(mNewTotalCountLis);
    }

    private void unregisterTotalCountPushListener() {
        CarPushHelper.unregisterOrderTotalCount();
        CarPushHelper.unregisterOrderNewTotalCount();
    }

    private CarPushHelper.OrderTotalCountListener mTotalCountLis = new CarPushHelper.OrderTotalCountListener() {

        @Override
        public void onOrderTotalCountReceived(FeeDetail totalCount,
                                                    boolean lastCount) {
            onOrderTotalCountPushReceived(totalCount, lastCount);
        }

    };

    private CarPushHelper.OrderNewTotalCountListener mNewTotalCountLis = new CarPushHelper.OrderNewTotalCountListener() {
        @Override
        public void onOrderTotalCountReceived(FeeDetail totalCount, boolean lastCount) {
            onOrderTotalCountPushReceived(totalCount, lastCount);
        }
    };

    private void registerPayResultPushListener() {
        // Registered for the normal and both pay service types, so pay pushes reach onPayResultGot
        // on any screen that can pay.
        CarPushHelper.registerPayResultMessageListener(mPayResultLis);
    }

    private CarPushHelper.PayResultListener mPayResultLis = new CarPushHelper.PayResultListener() {

        @Override
        public void onPayResultReceived(CarPayResult payResult) {
            onPayResultGot(payResult);
        }
    };

    private void registerWxAgentMsgPushListener() {
        CarPushHelper.registerWxAgentMessageListener(mWxAgentMsgListener);
    }

    private CarPushHelper.WxAgentListener mWxAgentMsgListener = new CarPushHelper.WxAgentListener() {

        @Override
        public void onWxAgentMsgReceived(CarWxAgent wxAgent) {
            onWxAgentMsgPushReceived(wxAgent);
        }
    };

    private void showHasPaidDialog(int msgId) {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, ResourcesHelper.getString(msgId));
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setListener(mHasPaidDialogLis);
        mDialogHelper.show();
    }

    private void showHasPaidDialog(String msg) {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, msg);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setListener(mHasPaidDialogLis);
        mDialogHelper.show();
    }

    /**
     * Marks the order paid locally after "already paid". An existing result is kept, and a new one
     * uses the fee title and any share coupon.
     */
    DialogHelper.DialogHelperListener mHasPaidDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void submitOnly() {
            removeDialog();
            CarPayResult payResult = new CarPayResult();
            payResult.payOrderSubTitle = mOrder.feeDetail.payTitle;
            payResult.payOrderTitle = ResourcesHelper.getString(R.string.pay_by_weixin);
            if (carPayParams != null && carPayParams.shareCouponInfo != null) {
                payResult.couponInfo = carPayParams.shareCouponInfo;
            }

            if (!hasPayResult()) {
                mOrder.payResult = payResult;
            }

            onPaySuccessed(mOrder.payResult, null);
            showPayFinishShareResult(mOrder.payResult);
        }
    };


    /**
     * Title and content are string resources; the only button just closes the dialog.
     */
    private void showPayCloseDialog(int msgId, int content) {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(ResourcesHelper.getString(msgId), ResourcesHelper.getString(content));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setListener(mConfirmDialogLis);
        mDialogHelper.show();
    }

    /**
     * Skipped once the fragment is detached.
     */
    private void showPayCloseDialog(String msg) {

        if (getActivity() == null) {
            return;
        }

        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, msg);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setListener(mPayCloseDialogLis);
        mDialogHelper.show();
    }

    DialogHelper.DialogHelperListener mPayCloseDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void submitOnly() {
            removeDialog();
        }
    };

    private void showPayStopDialog() {

        if (getActivity() == null) {
            return;
        }

        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(ResourcesHelper.getString(R.string.pay_stop_title),
                ResourcesHelper.getString(R.string.pay_stop_content));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.pay_close_txt));
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.pay_refresh_txt));
        mDialogHelper.setListener(mPayStopDialogLis);
        mDialogHelper.show();
    }

    /**
     * Close only dismisses. Refresh dismisses and restarts pay-result polling from a fresh
     * counter.
     */
    private DialogHelper.DialogHelperListener mPayStopDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void cancel() {
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_pay_closed");
            removeDialog();
        }

        @Override
        public void submit() {
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_pay_stop_refresh");
            removeDialog();
            initPayResultCheckAlarm();
        }
    };

    private void showPayStopNetErrorDialog() {

        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(ResourcesHelper.getString(R.string.pay_stop_net_error_title),
                ResourcesHelper.getString(R.string.pay_stop_net_error_content));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.THREE);
        // The three buttons retry the pay stop, dial a fixed service number, and close.
        mDialogHelper.setThreeBtnText(ResourcesHelper.getString(R.string.pay_stop),
                ResourcesHelper.getString(R.string.pay_call_txt), ResourcesHelper.getString(R.string.pay_close_txt));
        mDialogHelper.setListener(mPayStopNetErrorDialogLis);
        mDialogHelper.show();
    }

    private DialogHelper.DialogHelperListener mPayStopNetErrorDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void thirdClick() {
            removeDialog();
        }

        @Override
        public void secondClick() {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + "4000000000"));
            // Devices with no dialer throw ActivityNotFoundException, which is caught and logged
            // so the fragment keeps running.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void firstClick() {
            doPayStop();
        }
    };

    private void showPayStopSuccessDialog(int msgId) {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, ResourcesHelper.getString(msgId));
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setListener(mPayStopSuccessDialogLis);
        mDialogHelper.show();
    }

    DialogHelper.DialogHelperListener mPayStopSuccessDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void submitOnly() {
            removeDialog();
        }
    };

    private void showPayDetectionDialog() {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, ResourcesHelper.getString(R.string.pay_if_finish_pay));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.pay_had_done));
        mDialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.pay_not_done));
        mDialogHelper.setListener(mIfPayDialogLis);
        mDialogHelper.show();
    }

    /**
     * Confirming that payment was made restarts result polling; cancelling only closes.
     */
    private DialogHelper.DialogHelperListener mIfPayDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void cancel() {
            removeDialog();
        }

        @Override
        public void submit() {
            removeDialog();
            initPayResultCheckAlarm();
        }
    };

    private void showPayErrorRetryDialog(String title) {

        if (getActivity() == null) {
            return;
        }

        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, title);
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper.setSubmitBtnText("微信支付");
        mDialogHelper.setCancelBtnText("关闭");
        mDialogHelper.setListener(mPayRetryDialogLis);
        mDialogHelper.show();
    }

    private DialogHelper.DialogHelperListener mPayRetryDialogLis = new DialogHelper.DialogHelperListener() {

        // Cancelling drops the stored pay params, so the next request sends isWxAgent 0.
        @Override
        public void cancel() {
            carPayParams = null;
            removeDialog();
        }

        @Override
        public void submit() {
            // Retry repeats the whole pay-params request with the current pay method.
            removeDialog();
            doPayParamsGet();
        }
    };

    private void showPayErrorInfoDialog(String title) {

        if (getActivity() == null) {
            return;
        }

        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, title);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm_txt));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setListener(mConfirmDialogLis);
        mDialogHelper.show();
    }

    /**
     * Any button on this dialog switches the pay type to (1, 0) with a refresh.
     */
    private void showPayTypeNotSupported(String errorMsg) {

        if (getActivity() == null) {
            return;
        }

        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, errorMsg);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setListener(mRefreshPayTypeDialogLis);
        mDialogHelper.show();
    }

    /**
     * Every button path switches to pay type 1, mode 0 with a refresh, so the user leaves the
     * unsupported method whatever is pressed.
     */
    DialogHelper.DialogHelperListener mRefreshPayTypeDialogLis = new DialogHelper.DialogHelperListener() {
        @Override
        public void cancel() {
            super.cancel();
            removeDialog();
            switchPayTypeClick(1, 0, true);
        }

        @Override
        public void submit() {
            super.submit();
            removeDialog();
            switchPayTypeClick(1, 0, true);
        }

        @Override
        public void submitOnly() {
            removeDialog();
            switchPayTypeClick(1, 0, true);
        }
    };

    private DialogHelper.DialogHelperListener mConfirmDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void submitOnly() {
            removeDialog();
        }
    };

    private void showMsgConfirmDialog(String msg) {
        // No button type is set, so the dialog uses the helper's default layout.
        mDialogHelper = new DialogHelper(mContext);
        mDialogHelper.setTitleContent(null, msg);
        mDialogHelper.setSubmitBtnText(DidiApp.getAppContext().getString(R.string.guide_i_know));
        mDialogHelper.setListener(mConfirmDialogLis);
        mDialogHelper.show();
    }

    private void showDriverChangedInfoDialog(String msg) {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, msg);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setListener(mConfirmDialogLis);
        mDialogHelper.show();
    }

    private void showOrderCanceledDialog(String msg) {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, msg);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setListener(dialogOrderCanceledHelperListener);
        mDialogHelper.show();
    }

    /**
     * Confirming leaves the screen for home after running the top back action.
     */
    private DialogHelper.DialogHelperListener dialogOrderCanceledHelperListener = new DialogHelper.DialogHelperListener() {
        @Override
        public void submitOnly() {
            SwitcherHelper.hideSwitcher();
            popupBackEvent(true);
            RedirectEngine.home();
        }
    };

    private CarPushHelper.CommonMesssageListener mCommonMessageLis = new CarPushHelper.CommonMesssageListener() {

        @Override
        public void onMessageReceived(int type, String msg, Object... args) {
            onCommonMessagePushReceived(type, msg, args);
        }
    };

    private DialogHelper.DialogHelperListener mShareDialogLis = new DialogHelper.DialogHelperListener() {

        // The first and third buttons turn off the share prompt in preferences; the second only
        // closes.
        @Override
        public void secondClick() {
            removeDialog();
        }

        @Override
        public void thirdClick() {
            removeDialog();
            Preferences.getInstance().setIsShowShare(false);
        }

        @Override
        public void firstClick() {
            removeDialog();
            Preferences.getInstance().setIsShowShare(false);

            mControllerView.showShareView(mOrder.share);
        }
    };

    private void showShareDialog() {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, ResourcesHelper.getString(R.string.pay_guide_share_txt));
        mDialogHelper.setIconType(CommonDialog.IconType.INFO);
        mDialogHelper.setButtonType(CommonDialog.ButtonType.THREE);
        mDialogHelper.setThreeBtnText(ResourcesHelper.getString(R.string.pay_share_to_friends),
                ResourcesHelper.getString(R.string.pay_next_to_do), ResourcesHelper.getString(R.string.pay_nomore_show));
        mDialogHelper.setListener(mShareDialogLis);
        mDialogHelper.show();
    }

    private void showCarShareTicketDialog(CarShareCouponInfo couponInfo){
        if(getActivity() == null){
            return;
        }
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        // Type 1 builds the pink dialog and type 2 the coupon-share dialog; any other type shows a
        // dialog with only the button type set.
        if(1 == couponInfo.type){
            mDialogHelper.setTitleContent(couponInfo.pinkTitle, couponInfo.pinkContent);
            mDialogHelper.setIconType(CommonDialog.IconType.PINK);
            mDialogHelper.updatePinkIconShow(couponInfo.getPinkLogoUrl());
            mDialogHelper.setSubmitBtnText(couponInfo.pinkButtonSend);
            mDialogHelper.setCancelBtnText(couponInfo.pinkButtonLater);
            mDialogHelper.setListener(mSharePinkDialogLis);
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_share_love_dialog_show");
        }else if(2 == couponInfo.type){
            mDialogHelper.setTitleContent(couponInfo.shareTitle, couponInfo.shareText);
            mDialogHelper.setIconType(CommonDialog.IconType.COUPON);
            mDialogHelper.updatePinkIconShow(couponInfo.getLayerImageUrl());
            mDialogHelper.setSubmitBtnText(couponInfo.shareBtnSend);
            mDialogHelper.setCancelBtnText(couponInfo.shareBtnLater);
            mDialogHelper.setListener(mShareTicketDialogLis);
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_share_dialog_show");
        }
        mDialogHelper.show();
    }

    private DialogHelper.DialogHelperListener mShareTicketDialogLis = new DialogHelper.DialogHelperListener(){

        @Override
        public void submit() {
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_share_dialog_wx_click");
            CarDynamicLogHelper.createShareLog(OrderHelper.getBusiness(), "pay_share_window_ok_ck", "");
            // Opens the share-ticket view from the coupon stored on the order's pay result.
            mControllerView.showShareTicketView(mOrder.payResult.couponInfo);
        }

        @Override
        public void cancel() {
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_share_dialog_later_click");
            CarDynamicLogHelper.createShareLog(OrderHelper.getBusiness(), "pay_share_window_cancle_ck", "");
            removeDialog();
        }
    };

    private DialogHelper.DialogHelperListener mSharePinkDialogLis = new DialogHelper.DialogHelperListener(){

        @Override
        public void submit() {
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_share_love_submit");

            // Opens the pink page for the order's pay result; the dialog is not dismissed here.
            gotoPinkWebView(mOrder.payResult);

        }

        @Override
        public void cancel() {
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_share_love_cancel");
            removeDialog();
        }
    };

    /**
     * 返回事件栈
     */
    private LinkedList<Runnable> backEventStack = new LinkedList<Runnable>();

    /**
     * Pushes a back action and shows the title's left button. mBackBlock counts pushes, and the
     * stack is the LinkedList just above.
     */
    public void popdownBackEvent(Runnable run) {
        mBackBlock++;
        backEventStack.add(run);
        if (mBackBlock > 0) {
            mControllerView.setTitleLeft();
        }
    }

    public void popupBackEvent(boolean forward) {
        Runnable run;

        // An empty stack does nothing.
        try {
            run = backEventStack.getLast();
        } catch (NoSuchElementException e) {
            return;
        }
        // forward true pops the action; false runs it and leaves it on the stack.
        if (forward) {
            mBackBlock--;
            backEventStack.remove(run);
        }
        if (run != null) {
            run.run();
            mControllerView.setFlagEvaluateStarClicked(false);
        }
        // The count is clamped at zero, and the left button is hidden once no actions remain.
        if (mBackBlock <= 0) {
            mBackBlock = 0;
            mControllerView.hideTitleLeft();
        }
    }

    private void showWXUnstalledDialog() {
        DialogHelper dialog = new DialogHelper(getActivity());
        dialog.setTitleContent(null, ResourcesHelper.getString(R.string.wexin_uninstall_tip));
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
        dialog.setButtonType(CommonDialog.ButtonType.ONE);
        dialog.setListener(null);
        dialog.show();
    }

    private void showWXLowVersionDialog() {
        DialogHelper dialog = new DialogHelper(getActivity());
        dialog.setTitleContent(null, ResourcesHelper.getString(R.string.pay_wexin_low_version_txt));
        dialog.setButtonType(CommonDialog.ButtonType.ONE);
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
        dialog.setListener(null);
        dialog.show();
    }

    private void showCarWxAgentTip(CarWxAgent wxAgent) {
        if (getActivity() == null) return;
        carWxAgentDialogHelper = new CarWxAgentDialog(getActivity());
        carWxAgentDialogHelper.setDialog(wxAgent.title, wxAgent.subTitle, wxAgent.cancelLabel, wxAgent.confirmLabel, wxAgent.Content);
        carWxAgentDialogHelper.setListener(mWxAgentMsgListenerDialogLis);
        carWxAgentDialogHelper.show();
        // The callback update is sent with a null listener as soon as the tip is shown.
        CarRequest.updateWxAgentCallBack(null);
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_wxagent_car_show");
    }

    /**
     * @param title   标题
     * @param content 代付失败的原因信息
     */
    private void showPayAgentReasonInfoDialog(String title, CarWxAgentFailReason content) {

        // Kept in a field so a pay result can dismiss it; it shares mRefreshPayTypeDialogLis, so
        // any button switches the pay type.
        if (getActivity() == null) {
            return;
        }
        carWxAgentCheckDialogHelper = new CarWxAgentCheckDialog(getActivity());
        carWxAgentCheckDialogHelper.setDialog(title, content);
        carWxAgentCheckDialogHelper.setListener(mRefreshPayTypeDialogLis);
        carWxAgentCheckDialogHelper.show();
    }

    private CarWxAgentDialog.ImgDialogListener mWxAgentMsgListenerDialogLis = new CarWxAgentDialog.ImgDialogListener() {
        @Override
        public void onConfirm() {
            // Confirming starts the agent bind; cancel and dismiss do nothing.
            doWxAgent();
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_wxagent_car_show_ck");
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onDismiss() {

        }
    };

    protected void onWxAgentMsgPushReceived(CarWxAgent wxAgent) {
        showCarWxAgentTip(wxAgent);
    }

    private void showWxAgentFaild(String msg) {
        // Skipped once detached; retry runs the bind again.
        if (getActivity() == null) return;

        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(null, msg);
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.wxagent_binded_fail_retry));
        mDialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.pay_close_txt));
        mDialogHelper.setListener(wxAgentFaildListener);
        mDialogHelper.show();

    }

    private DialogHelper.DialogHelperListener wxAgentFaildListener = new DialogHelper.DialogHelperListener() {

        @Override
        public void submit() {
            removeDialog();
            doWxAgent();
        }

        @Override
        public void cancel() {
            removeDialog();
        }
    };

    /**
     * Shows the title above several content lines with one button that closes the dialog.
     */
    private void showDialog(CommonDialog.IconType mIconType, String mTitle, String[] content) {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setIconType(mIconType);
        mDialogHelper.setTitleContent(mTitle, content);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setListener(dialogHelperListener);
        mDialogHelper.show();
    }

    private void showDialog(String mTitle, String content) {
        mDialogHelper = new DialogHelper(getActivity());
        mDialogHelper.setTitleContent(mTitle, content);
        mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.guide_i_know));
        mDialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        mDialogHelper.setListener(dialogHelperListener);
        mDialogHelper.show();
    }

    private DialogHelper.DialogHelperListener dialogHelperListener = new DialogHelper.DialogHelperListener() {
        @Override
        public void submitOnly() {
            removeDialog();
        }
    };

    @Override
    public void onTitleLeftClicked(View v) {
        // Stops tracking before running and popping the top back action.
        stopCallDriverLocation();
        popupBackEvent(true);
    }

    @Override
    public void onTitleRightClicked(View v) {
        // After cancellation the right button opens complaints: the new-complaint page when
        // complaintState is 0, and the existing complaint otherwise.
        if (mIsTripCanceled) {
            Intent intent;
            if (mOrder.complaintState == 0) {
                intent = new Intent(mContext, CarComplaintActivity.class);
            } else {
                intent = new Intent(mContext, CarComplaintedActivity.class);
            }
            startActivity(intent);
            return;
        }

        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_cancel_trip_click");
        // Before cancellation it starts the cancel request.
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "pgxwfp02_ck", "[order_id="+mOrder.getOid()+"]");
        doTripCancel();
    }

    @Override
    public void onInfoImageClicked(CarSNSConfig info) {
        // Nothing opens without a redirect URL.
        if (info == null || TextUtil.isEmpty(info.redirect))
            return;

        WebViewModel model = new WebViewModel();
        model.title = info.activityTitle;

        model.url = info.redirect;
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("data_model", model);
        startActivity(intent);
    }

    @Override
    public void onInfoTellClicked(CarSNSConfig info) {
    }

    @Override
    public void onPaidApplyRefund() {
        WebViewModel model = new WebViewModel();
        model.isPostBaseParams = true;
        model.isSupportCache = false;
        // Needs fee detail with refund info. The refund link gets the token appended after "?" or
        // "&": "…/r" becomes "…/r?token=T" and "…/r?a=1" becomes "…/r?a=1&token=T".
        model.title = mOrder.feeDetail.carRefund.refundTitle;
        model.url = mOrder.feeDetail.carRefund.refundLink;
        StringBuilder urlSb = new StringBuilder();
        urlSb.append(model.url);
        if (model.url.indexOf("?") != -1) {
            urlSb.append("&");
        } else {
            urlSb.append("?");
        }
        urlSb.append("token").append("=").append(Preferences.getInstance().getToken());
        model.url = urlSb.toString();
        model.redirectClassName = EntRemimbusementWebActivity.class.getName();
        Intent intent = new Intent(getActivity(), EntRemimbusementWebActivity.class);
        intent.putExtra("data_model", model);
        // The result returns through REQUEST_CODE_APPLY_REFUND, where a success flag marks the
        // refund as status 2.
        startActivityForResult(intent, REQUEST_CODE_APPLY_REFUND);
    }

    @Override
    public void onPaidCostDetailClicked() {
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_mytrip_get_invoice_detail");
        doPaidCostDetailGet();
    }

    @Override
    public void onPaidInvoiceClicked() {
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_mytrip_get_invoice");
        // Only a logged-in user opens the invoice page, with the token formatted into the invoice
        // URL.
        if (UserHelper.checkLogin()) {
            String token = Preferences.getInstance().getToken();
            WebViewModel model = new WebViewModel();
            model.isSupportCache = false;
            model.isPostBaseParams = false;
            model.url = String.format(CarRequest.CAR_INVOICE_URL, token);
            model.title = getString(R.string.invoice);
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("data_model", model);
            startActivity(intent);
        }
    }

    @Override
    public void onPaidPayClicked() {
    }

    @Override
    public void onWXAppSupported(CarPayParams params) {
        // Called by CarPayHelper once WeChat support is confirmed; agent mode is kept for
        // doWXPayRequest.
        doWXPayRequest(params);
    }

    @Override
    public void onWXAppUnInstalled() {
        // A failed WeChat check ends agent mode so the next onPay is handled as a payment.
        mIsWxAgentPay = false;
        // 未安装微信弹框提示
        showWXUnstalledDialog();
    }

    @Override
    public void onWXAppLowVersionInstalled() {
        mIsWxAgentPay = false;
        // 微信版本过低弹框提示
        showWXLowVersionDialog();
    }

    private void checkTimeConsult() {
        // Shows the consult view and a notification when there is consult info. The flag is
        // cleared when there is none.
        CarConsultInfo info = getConsultInfo();
        if (info != null) {
            mControllerView.showTimeConsultView(info);
            sendNotification(
                    ResourcesHelper.getString(R.string.wait_for_arrival_confirm_label),
                    info.driverTips);
            mIsTimeConsultShown = true;
        } else {
            mIsTimeConsultShown = false;
        }
    }

    private CarConsultInfo getConsultInfo() {
        CarOrder order = mOrder;
        CarOrderState state = order.orderState;
        if (state == null) {
            return null;
        }
        int status = order.getCommonAttri().status;
        int consultStatus = state.consultStatus;
        // Consult info is returned only for order status 1 or 8 with consultStatus 0; otherwise,
        // or with no order state, the result is null.
        if((status == 1) || (status == 8)) {
            if (consultStatus == 0) {
                return state.consultInfo;
            }
        }
        return null;
    }

}
