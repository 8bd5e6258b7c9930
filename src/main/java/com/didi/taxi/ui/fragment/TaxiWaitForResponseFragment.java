/*
 * Runs the passenger screen for a taxi order that is waiting for a driver to respond. loopListener
 * hooks into TaxiOrderLooper, and its onGetState polls TaxiRequest.getOrderStatus; each
 * TaxiOrderState passes through onGetOrderStatus into doOrderStatusGot. That method updates the
 * driver markers, the carpool friend bar and a countdown timer. When the status turns positive it
 * copies the driver data onto the order and moves to the arrival fragment; a timeout hands off to
 * the resend or redirect flow instead. Push reminders for tip, wait time, remark or carpool arrive
 * through remindListener and open a drawer bar, whose confirm button resubmits the order through
 * changeTip or resendOrder. Listeners are registered in onCreateView, onViewCreated and
 * setBarListener and removed in onDestroyView, and clear() stops the loopers, timer and dialogs
 * before each fragment switch.
 */
package com.didi.taxi.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.car.model.CarFlag;
import com.didi.car.model.CarGuideFlag;
import com.didi.car.net.CarRequest;
import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.TaxiPreferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.BusinessSwitchIntroHelper;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.PLocationHelper;
import com.didi.common.helper.RemarkHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.notification.CommonNotification;
import com.didi.common.receiver.NetReceiver;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.DrawerView;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.webview.CarPoolCancelWebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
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
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.business.terminator.OrderTerminatorListener;
import com.didi.frame.carpool.CarPoolHelper;
import com.didi.frame.carpool.CarPoolListener;
import com.didi.frame.carpool.CarPoolTriggerView;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.dialog.ImageDialog;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.price.PriceHelper;
import com.didi.frame.price.PriceListener;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.realtime.RealTimeCallViewHelper;
import com.didi.frame.remark.RemarkListener;
import com.didi.frame.remark.RemarkOperator;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.frame.wait.WaitHelper;
import com.didi.frame.wait.WaitListener;
import com.didi.frame.wait.WaitOperator;
import com.didi.map.MapController;
import com.didi.map.MapRouteListener;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.LocationController;
import com.didi.taxi.business.TaxiOrderLooper;
import com.didi.taxi.helper.TaxiAdCarViewHelper;
import com.didi.taxi.helper.TaxiPushHelper;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.model.TaxiOrderState;
import com.didi.taxi.model.TaxiServiceMessage;
import com.didi.taxi.net.TaxiRequest;
import com.didi.taxi.ui.component.TaxiWaitForResponseFriendInfoView;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import x.Button;
import x.TextView;

/**
 * Most state lives in instance fields, but LOADING_TIME, pkWait and driverNumPK are static, so
 * every instance of this fragment shares them and they persist after it is destroyed until clear()
 * or a new status response rewrites them.
 */
public class TaxiWaitForResponseFragment extends SlideFragment {
    public static final int ORDER_WAIT_ANSWER = 0;
    public static final int ORDER_ANSWERED = 1;
    /**
     * Step size for updateDrivers: each status response lights at most this many more driver
     * markers, so a jump from 0 to 12 drivers is shown as 5, then 10, then 12.
     */
    private static final int DRIVER_COUNT = 5;

    /**
     * Countdown used by myTask once pkWait reaches zero. Each tick decrements it, and when it
     * reaches 0 the handler gets MSG_TYPE_CANCEL. With the timer's 1000 ms period, the starting
     * value of 300 gives about 300 seconds of "order updating" dialog. clear() puts it back to 300
     * because the field is static.
     */
    private static int LOADING_TIME = 300;
    /**
     * Message codes sent from myTask's timer thread to handler: PK refreshes the countdown dialog,
     * LOADING shows the updating dialog, and CANCEL removes the dialog and stops the timer.
     */
    private static int MSG_TYPE_PK = 100;
    private static int MSG_TYPE_LOADING = 101;
    private static int MSG_TYPE_CANCEL = 102;

    private CarGuideFlag guide;
    private View mView;
    /**
     * Set as the title bar's right-hand action in setTitleBar. It logs the click under the order
     * tag, then opens the cancel confirmation.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TraceLog.addLog("wr_order_cancel");
            TraceLog.addLogByCustom("ptxwfr04_ck", mBiLogOid);
            showCancelDialog();
        }
    };
    //底部响应单条
    private DrawerView mDrawerViewResponser;
    //底部未响应两条
    private DrawerView mDrawerViewCoupon;
    /**
     * Cached Taxi order. Many methods re-read it from
     * OrderHelper.getSendableByBusiness(Business.Taxi) before use. remindListener, closeBar and
     * setUpBar use the field directly, so they rely on checkTimeOut having set it first in
     * onViewCreated.
     */
    private TaxiOrder taxiOrder;
    /**
     * Number of driver markers currently lit. updateDrivers only ever raises it, and
     * loopListener.onStop resets it to 0 so a later loop lights markers from zero again.
     */
    private int mDrivers = 0;
    /**
     * Set by checkRecovery from the "from" argument. It makes redictFragment open the resend
     * fragment directly, and it makes the first updateDrivers call light markers from the stored
     * push count.
     */
    private boolean mIsFromRecovery = false;
    /**
     * Ensures the recovery branch in updateDrivers runs only for the first status response; later
     * responses use the stepped increase.
     */
    private boolean isFirstGetOrderStatus = true;
    /**
     * Log tag of the form "[order_id_t=<oid>]", built in checkTimeOut and attached to the click
     * logs.
     */
    private String mBiLogOid = "";
    /**
     * Carpool preference in force at the last successful send. doChangeTip(int) compares the
     * current preference with it: a different trip type needs a full resend instead of a tip
     * change. handleRecallError rolls the preference back to it.
     */
    private int mLastUpdateTripType;
    /**
     * Cleared while a confirmed reminder is being submitted, so onOrderModified leaves the confirm
     * panel alone during that time; set back to true when changeTip succeeds.
     */
    private boolean isShowSubmitBtn = true;

    /**
     * pkWait is copied only from the first status response after clear(), so later responses do
     * not restart the countdown that myTask is decrementing.
     */
    private boolean isGetWait = false;
    /**
     * Ensures the driver-coming sound plays at most once per wait. It is shared by the countdown
     * start and the answered branch in doOrderStatusGot, and clear() resets it.
     */
    private boolean isPlayed = false;
    /**
     * Details of the most recent reminder. extrLog is kept so that showReceived and changeRemark
     * can attach it to their error logs.
     */
    private String msgValue;
    private String oid, extrLog;
    private int msgType;
    /**
     * Countdown seconds and driver count shown in the MSG_TYPE_PK dialog text. pkWait is
     * decremented on the Timer thread by myTask.
     */
    private static int pkWait;
    private static int driverNumPK;
    /**
     * Single dialog slot shared by the cancel, info and voice-recommend dialogs. initDialog
     * dismisses the previous one before creating a new one, and closeCancelDialog clears it.
     */
    private DialogHelper dialog;
    private ImageDialog imgdialog;
    /**
     * Drives myTask once per second. A java.util.Timer cannot accept tasks after cancel(), so
     * doOrderStatusGot creates a fresh Timer before each scheduling.
     */
    private Timer myTimer = new Timer();
    private boolean isOpenCar = false;
    /**
     * Bar that shows the matched carpool friend. It is bound in initViews, which onCreateView runs
     * before setCarPoolTypeState because showCarPoolOnlyTips uses this view.
     */
    TaxiWaitForResponseFriendInfoView friendInfoView;
    /**
     * Copied from every status response. While true, push reminders and the intro guide are
     * skipped.
     */
    private boolean hasMatchTripFriend = false;
    /**
     * Makes changeOrderLiftCycleByMatchedState restart the looper's alarm and timer only once per
     * send; a successful recallOrder clears it.
     */
    private boolean hasChangeOrderLifeCycle = false;
    /**
     * True until the first status response carrying friend info; that response plays the sound,
     * may notify, and locks the carpool type. recallOrder sets it back to true.
     */
    boolean isCarPoolFirstSucceed = true;

    /**
     * Receives the messages that myTask posts from the Timer thread, so the dialog calls run on
     * the Looper this Handler was created on rather than on the timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Collapses the reminder bar without hiding it, then shows the countdown text. Each
            // tick re-issues the dialog, so the text follows the decreasing pkWait.
            if (msg.what == MSG_TYPE_PK) {
                if (mDrawerViewResponser != null)
                    closeBar(false);

                DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.wait_drivers_pk, driverNumPK, pkWait), false, null);
            } else if (msg.what == MSG_TYPE_LOADING) {
                DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.order_updating), false, null);
            } else if (msg.what == MSG_TYPE_CANCEL) {
                DialogHelper.removeLoadingDialog();
                if (myTimer != null) {
                    myTimer.cancel();
                }
            }
        }
    };

    /**
     * When the redirect engine leaves this screen, the map view is switched and the price, wait
     * and remark listeners are dropped, so later edits no longer flip this fragment's confirm
     * panel.
     */
    private RedirectListener redirectListener = new RedirectListener() {
        @Override
        public void redirecting(Class<? extends SlideFragment> src, Class<? extends SlideFragment> dest,
                                Index srcIndex, Index destIndex) {
            TraceLog.addLog("f_switch_to_wanliu_wait");

            SwitcherMapHelper.switchOnWaitMapView(srcIndex, destIndex);
            PriceHelper.removePriceListener(priceListener);
            WaitHelper.remove(waitListener);
            RemarkHelper.removeRemarkListener(remarkListener);

            TaxiAdCarViewHelper.removePoupView();
        }
    };

    /**
     * Remark, price and wait-time edits all go to onOrderModified, which raises or lowers the
     * confirm panel according to OrderHelper.isModified.
     */
    private RemarkListener remarkListener = new RemarkListener() {
        @Override
        public void onRemarkChange(String oldRemark, String newRemark) {
            onOrderModified();
        }
    };

    private PriceListener priceListener = new PriceListener() {
        @Override
        public void onPriceChange(int oldPrice, int newPrice) {
            onOrderModified();
        }
    };

    private WaitListener waitListener = new WaitListener() {
        @Override
        public void onWaitTimeChange(int oldWaitTime, int newWaitTime) {
            onOrderModified();
        }
    };

    /**
     * Re-reads the order; if the new trip type equals the order's current one, nothing changed.
     * Otherwise the stored carpool preference, not curTripType itself, is written into the order
     * before the panel is refreshed.
     */
    private CarPoolListener carPoolListener = new CarPoolListener() {
        @Override
        public void onCarPoolChanged(int curTripType) {
            taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
            if (curTripType == taxiOrder.getTrip_type()) {
                return;
            }
            OrderHelper.setTripType(TaxiPreferences.getInstance().getCarPoolType());
            onOrderModified();
        }
    };

    /**
     * Passes from = 2 so that a failed resend shows its error toast and, for error code 1005020,
     * restores the previous carpool type in handleRecallError.
     */
    private View.OnClickListener mOnConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doChangeTip(2);
        }
    };

    /**
     * Filters each reminder in order: it is skipped while the friend bar or image dialog is
     * showing; a null message is logged and dropped; it is dropped while the price or wait
     * operator is open; it is dropped for matched friends, voice orders with type 3, and carpool
     * preference 1. Whatever remains is dispatched by msgType: 0 tip, 1 wait time, 2 remark text,
     * 3 carpool.
     */
    private TaxiPushHelper.TimelyRemindListener remindListener = new TaxiPushHelper.TimelyRemindListener() {
        @Override
        public void onTimelyRemindReceived(TaxiServiceMessage msg) {
            if ((friendInfoView != null && friendInfoView.isFriendBarShowing())
                    || (null != imgdialog && imgdialog.isShowing())) {
                return;
            }
            // Reads from the cached taxiOrder field, so it depends on checkTimeOut having run in
            // onViewCreated.
            oid = taxiOrder.getOid();
            TraceDebugLog.debugLog("TaxiServiceMessage :" + msg + " biz:" + OrderHelper.getBusiness() + " priceOpen:" + PriceOperator.isOpen() + " waitOpen:" + WaitOperator.isOpen() + " oid:" + oid);
            if (msg == null) {
                extrLog = " [" + "order_id_t=" + oid + "]" + " [msgType=null]"
                        + " [msgValue=null]";
                TraceLog.addLog("ptxwfrremind01_err", extrLog);
                return;
            } else {
                msgType = msg.getMsgType();
                msgValue = msg.getMsgValue();
                extrLog = " [" + "order_id_t=" + oid + "]" + " [msgType="
                        + msgType + "]" + " [msgValue=" + msgValue + "]";

                if(OrderHelper.getBusiness() == Business.Car) {
                    TraceLog.addLog("ptxwfrremind01_err", extrLog);
                }
            }
            // A reminder is not shown while the user has the price or wait editor open; it is only
            // logged under ptxwfrremind01_dc.
            if (PriceOperator.isOpen() || WaitOperator.isOpen()) {
                TraceLog.addLog("ptxwfrremind01_dc", extrLog);
                return;
            }
            // 处于后台直接发推送通知
            if (isPaused()) {
                // Processing continues after the notification, so the bar is also prepared and is
                // already showing when the user returns.
                CommonNotification.sendNotification(msg.getTitle(), msg.getContent(), MainActivity.class);
            }
            if (hasMatchTripFriend) {
                return;
            }

            // 语音叫车不展示拼车提醒
            if (taxiOrder.getInputType() == InputType.Voice && msg.getMsgType() == 3) {
                return;
            }
            if (TaxiPreferences.getInstance().getCarPoolType() == 1) {
                return;
            }

            // The tip value must match one of the city's configured tip amounts and exceed the
            // last tip; showReceived checks both.
            if (msg.getMsgType() == 0) {
                ArrayList<Integer> mPrice = CityListHelper.getTaxiCityPriceById(LocationHelper.getOrderCityId());
                showReceived(mPrice, msg);
            } else if (msg.getMsgType() == 1) {
                // Skipped when the remark already contains the wait-time text, because confirming
                // would make changeRemark append that text a second time.
                String remark = OrderHelper.getRemark();
                if (!TextUtil.isEmpty(remark) && remark.contains(ResourcesHelper.getString(R.string.wait_time_remark))) {
                    return;
                }
                ArrayList<Integer> mTime = CityListHelper.getTaxiCityWaitTimeById(LocationHelper.getOrderCityId());
                showReceived(mTime, msg);
            } else if (msg.getMsgType() == 2) {
                // The remark suggestion is dropped if it is empty, if together with the current
                // remark it exceeds 20 characters (a 15-character remark plus a 6-character value
                // gives 21), or if the remark already contains it.
                if (TextUtil.isEmpty(msg.getMsgValue())) {
                    return;
                } else {
                    if (!TextUtil.isEmpty(OrderHelper.getRemark())) {
                        if (OrderHelper.getRemark().length() + msg.getMsgValue().length() > 20) {
                            TraceLog.addLog("ptxwfrremind01_err", extrLog);
                            return;
                        } else if (OrderHelper.getRemark().indexOf(msg.getMsgValue()) >= 0) {
                            TraceLog.addLog("ptxwfrremind01_err", extrLog);
                            return;
                        }
                    }
                }
                setUpBar(msg);
            } else if (msg.getMsgType() == 3) {
                if (hasMatchTripFriend) {
                    return;
                } else {
                    setUpBar(msg);
                }
            }
        }
    };

    // 取消订单弹出框监听
    private CommonDialog.CommonDialogListener dialogListener = new CommonDialog.CommonDialogListener() {

        @Override
        public void submitOnly() {
        }

        // Confirm button, labelled cancel_taxi in showTaxiCancelDialog: terminates the order with
        // from = 0.
        @Override
        public void submit() {
            TraceLog.addLog("wr_order_cancel_confirm_click");
            TraceLog.addLogByCustom("ptxwfr11_ck", mBiLogOid);
            TraceDebugLog.debugLog("TaxiWait dialogListener submit() doCancel");
            doCancel(0);
        }

        @Override
        public void firstClick() {
        }

        @Override
        public void thirdClick() {
        }

        @Override
        public void secondClick() {
        }

        // The other button, labelled consult_unaccept, does not cancel anything: it resends the
        // order through recallOrder(0).
        @Override
        public void cancel() {
            TraceLog.addLogByCustom("ptxwfr10_ck", mBiLogOid);
            recallOrder(0);
        }
    };

    // 取消拼车订单弹出框监听
    private CommonDialog.CommonDialogListener carPoolCancelListener = new CommonDialog.CommonDialogListener() {

        @Override
        public void submitOnly() {
        }

        @Override
        public void submit() {
        }

        @Override
        public void firstClick() {
        }

        @Override
        public void thirdClick() {
        }

        @Override
        public void secondClick() {
        }

        // In the carpool dialog the cancel-side button is labelled cancel_taxi, so this path
        // terminates the order while submit does nothing.
        @Override
        public void cancel() {
            doCancel(0);
        }
    };

    private MapRouteListener mapRouteListener = new MapRouteListener() {

        // Lives on this listener instance, so only the first route drawn for this fragment zooms
        // the map; later status polls redraw the route without moving the camera.
        private boolean hasZoomMap = false;

        @Override
        public Polyline onAddPolyline(TencentMap mapView, PolylineOptions polylineOptions, LatLng[] points) {
            // mRootView is null once the view is gone, so no polyline is added.
            if (mRootView == null) return null;
            return super.onAddPolyline(mapView, polylineOptions, points);
        }

        @Override
        public void onStartRequestOnFail(String busyError) {
            super.onStartRequestOnFail(busyError);
        }

        //返回路线的bounds
        @Override
        public void onZoomRect(final TencentMap mapView, List<LatLng> points, String duration, final int routeMargin, final int safeMargin) {
            if (mRootView == null) return;
            if (hasZoomMap) return;
            hasZoomMap = true;
            final float density = ResourcesHelper.getDisplayMetrics().density;
            // Replaces the supplied margins with fixed values: 8 × 27.5 = 220 and 4 × 38.75 = 155
            // density units, scaled to pixels. At density 2.0 that gives 440 and 310 px.
            super.onZoomRect(mapView, points, duration, (int) (8 * 27.5f * density), (int) (4 * 38.75f * density));
        }
    };

    /**
     * Callbacks from TaxiOrderLooper. Each poll tick calls onGetState, and onRedict and onStop
     * handle the end of the loop. The looper only calls it while it is the registered listener,
     * which onViewCreated and recallOrder set.
     */
    private TaxiOrderLooper.LoopListener loopListener = new TaxiOrderLooper.LoopListener() {
        @Override
        public void onGetState() {
            // The current location and the looper's sent count go with every status request.
            // onFinish hands the state to onGetOrderStatus and records its status in
            // Constant.TaxiOrderType; onSuccess also draws the route.
            String laLatitude = LocationController.getInstance().getLatString();
            String laLontitude = LocationController.getInstance().getLngString();
            int mSentCount = TaxiOrderLooper.getInstance().getmSentCnt();
            LogUtil.d("sentCount=" + mSentCount);
            TaxiRequest.getOrderStatus(TaxiOrderLooper.getInstance().getOid(), null, 0, mSentCount, laLontitude,
                    laLatitude, new ResponseListener<TaxiOrderState>() {
                        @Override
                        public void onFinish(TaxiOrderState taxiOrderState) {
                            TraceDebugLog.debugLog("getOrderStatus: " + taxiOrderState.toString());
                            TaxiWaitForResponseFragment.this.onGetOrderStatus(taxiOrderState);
                            Constant.TaxiOrderType = taxiOrderState.status;
                        }

                        @Override
                        public void onSuccess(TaxiOrderState result) {
                            addRouteLine(result);
                        }
                    });
        }

        // When the loop ends, any image dialog is closed and the "order updating" loading dialog
        // is shown.
        @Override
        public void onFinish() {
            closeImgDialog();
            showLoadingDialog();
        }

        @Override
        public void onRedict() {
            TraceDebugLog.debugLog("TaxiWait redictFragment loopListener onRedict");
            redictFragment();
        }

        // Detaches itself from the looper and resets mDrivers, so the next loop started by
        // recallOrder lights markers from zero.
        @Override
        public void onStop() {
            TraceDebugLog.debugLog("TaxiWait redictFragment loopListener onStop");
            LogUtil.d("listenerTaxi=" + loopListener);
            TaxiOrderLooper.getInstance().setLoopListener(null);
            mDrivers = 0;
        }

        @Override
        public void onIfWait() {
        }

        @Override
        public void onCarGetState() {
        }

        @Override
        public void onProgress(int progress) {
            LogUtil.d("onProgress", "progress:" + progress);
        }

        // Not shown once a carpool friend is matched. Otherwise it fetches the intro flag for the
        // current oid and shows the business-switch dialog only if the response validates.
        @Override
        public void onGuide() {
            if (hasMatchTripFriend)
                return;
            final String oid = TaxiOrderLooper.getInstance().getOid();

            if (!TextUtil.isEmpty(oid)) {
                CarRequest.getIntroGuideFlag(2, oid, new ResponseListener<CarFlag>() {
                    @Override
                    public void onSuccess(CarFlag result) {
                        if (HttpHelper.validate(result)) {
                            BusinessSwitchIntroHelper.getInstance().setFragment(TaxiWaitForResponseFragment.this).setFlagAndBusiness(result, Business.Taxi).showDialog();
                        }
                    }
                });
            }
        }
    };

    private void addRouteLine(TaxiOrderState taxiOrderState) {
        MapController.addRouteLines(getActivity(), taxiOrderState, mapRouteListener);
    }

    /**
     * Runs only for push-delivered states (see onGetOrderStatus) whose driver carries
     * pushRelationFlag.
     */
    private void buildRelationIfNeed(TaxiOrderState state) {
        TaxiDriver taxiDriver = state.driver;
        if (taxiDriver != null && taxiDriver.pushRelationFlag) {
            PLocationHelper.obtain().buildRelationIfNeed(TaxiOrderLooper.getInstance().getOid(), state);
        }
    }

    /**
     * The order is re-read before the guard. When a friend is matched on a trip of type 1 or 2,
     * the looper's alarm and timer are restarted, but only once until recallOrder clears
     * hasChangeOrderLifeCycle.
     */
    private void changeOrderLiftCycleByMatchedState(TaxiOrderState state) {
        taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if (hasChangeOrderLifeCycle)
            return;

        boolean isMatchedPassager = state.hasMatchTripFriend && (taxiOrder.getTrip_type() == 2 || taxiOrder.getTrip_type() == 1);
        if (isMatchedPassager) {
            TaxiOrderLooper.getInstance().restartOrderAlarmAndTimer();
            hasChangeOrderLifeCycle = true;
        }
    }

    /**
     * Builds the new remark. An empty remark becomes the message value (type 2) or the wait-time
     * text (type 1). Otherwise the text is appended after a comma: remark "A" plus value "BC"
     * gives "A,BC". The 20-character limit is checked against the message value's length; if it is
     * exceeded, the remark is left unchanged and only logged.
     */
    private void changeRemark(TaxiServiceMessage msg) {
        String remark = OrderHelper.getRemark();
        String timeRemark = ResourcesHelper.getString(R.string.wait_time_remark);
        if (TextUtil.isEmpty(remark)) {
            if (msg.getMsgType() == 2) {
                OrderHelper.setRemark(msg.getMsgValue());
            } else if (msg.getMsgType() == 1) {
                OrderHelper.setRemark(timeRemark);
            }
        } else {
            if (remark.length() + msg.getMsgValue().length() > 20) {
                TraceLog.addLog("ptxwfrremind01_err", extrLog);
            } else {
                if (msg.getMsgType() == 2) {
                    OrderHelper.setRemark(remark + "," + msg.getMsgValue());
                } else if (msg.getMsgType() == 1) {
                    OrderHelper.setRemark(remark + "," + timeRemark);
                }
            }
        }
        RemarkOperator.initRemark();
    }

    /**
     * If the looper is already marked ready to resend, this screen redirects at once. Otherwise it
     * makes Taxi the active business, starts the looper (its listener is already set in
     * onViewCreated) and shows the waiting map.
     */
    private void checkIsResend() {
        LogUtil.d("TaxiResend=" + TaxiOrderLooper.getInstance().isReadyResend());
        TraceDebugLog.debugLog("TaxiWait redictFragment checkIsResend isReadyResend:" + TaxiOrderLooper.getInstance().isReadyResend());
        if (TaxiOrderLooper.getInstance().isReadyResend()) {
            redictFragment();
        } else {
            OrderHelper.switchTo(Business.Taxi);
            TaxiOrderLooper.getInstance().start();
            SwitcherMapHelper.showWaitMapView();
        }
    }

    /**
     * A recovered order restores its driver count into the looper, so the first status response
     * lights that many markers.
     */
    private void checkRecovery() {
        mIsFromRecovery = isFromOrderRecovery();
        if (mIsFromRecovery) {
            recoveryPushDriverNums();
        }
    }

    /**
     * Sets the taxiOrder field and the log tag that later steps use. The loading dialog is shown
     * only for a timed-out order whose carpool preference is 0.
     */
    private void checkTimeOut() {
        taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        mBiLogOid = "[" + "order_id_t=" + taxiOrder.getOid() + "]";
        if (taxiOrder != null && taxiOrder.isTimeout()) {
            if(TaxiPreferences.getInstance().getCarPoolType() != 0)
                return;

            DialogHelper.loadingDialog(MainActivity.getActivity(), ResourcesHelper.getString(R.string.order_updating), false, null);
        }
    }

    /**
     * Tear-down before any fragment switch: it stops the animations, bars, drivers and dialogs,
     * removes queued countdown messages, stops all loopers, resets the once-only flags and the
     * static LOADING_TIME, and cancels the timer.
     */
    private void clear() {
        DriversHelper.stopCarAnimationDrivers();
        closeBar(true);
        DriversHelper.clearAllDrivers();
        DialogHelper.removeLoadingDialog();
        handler.removeMessages(MSG_TYPE_PK);
        handler.removeMessages(MSG_TYPE_LOADING);
        TaxiOrderLooper.stopAllLooper();
        closeCancelDialog();
        closeImgDialog();
        isGetWait = false;
        isPlayed = false;
        LOADING_TIME = 300;
        if (myTimer != null)
            myTimer.cancel();
    }

    /**
     * With false the bar only collapses. With true it is also hidden and the stored message is
     * cleared, so onViewCreated will not reopen it. Both cases also close and hide the coupon bar.
     */
    private void closeBar(boolean isClose) {
        if (mDrawerViewResponser != null) {
            mDrawerViewResponser.close();
        }
        if (isClose) {
            if (mDrawerViewResponser != null) {
                mDrawerViewResponser.setVisibility(View.INVISIBLE);
            }
            taxiOrder.setTaxiMsg(null);
        }
        closeCouponBar(true);
    }

    private void closeCancelDialog() {
        LogUtil.d("dialog=" + dialog);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Same pattern for the coupon drawer: collapse, and hide when isClose is true.
     */
    private void closeCouponBar(boolean isClose) {
        if (mDrawerViewCoupon != null) {
            mDrawerViewCoupon.close();
        }
        if (isClose && mDrawerViewCoupon != null) {
            mDrawerViewCoupon.setVisibility(View.INVISIBLE);
        }
    }

    private void closeImgDialog() {
        if (imgdialog != null)
            imgdialog.dismiss();
        imgdialog = null;
    }

    /**
     * from identifies the caller (0 from the cancel dialog, 1 from the voice-recommend dialog) and
     * is passed on to showInfoDialog and switchToTextCall. Each result removes the "canceling"
     * dialog; only onTerminateSuccess redirects.
     */
    private void doCancel(final int from) {
        DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.canceling_order), false, null);
        OrderTerminator.terminateAll(new OrderTerminatorListener() {
            @Override
            public void onOrderTerminateError(BaseObject baseObject, Bundle bundle) {
                DialogHelper.removeLoadingDialog();
                showInfoDialog(baseObject, from);
            }

            @Override
            public void onOrderTerminateFail(BaseObject baseObject, Bundle bundle) {
                DialogHelper.removeLoadingDialog();
                HttpHelper.validateHttpState(baseObject.errno, null, false);
            }

            @Override
            public void onOrderTerminateSuccess(BaseObject baseObject, Bundle bundle) {
                onTerminateSuccess();
            }

            // If the carpool friend bar is showing, the cancel-reason web page opens and the
            // screen stays. Otherwise a booking order recenters the map on the phone's location
            // and takes its address as the departure, a realtime order recenters on the departure,
            // and the app goes home.
            private void onTerminateSuccess() {
                DialogHelper.removeLoadingDialog();
                closeBar(true);

                if (null != friendInfoView && friendInfoView.isFriendBarShowing()) {

                    showCancelResonWebView();
                    return;
                }

                //预约单取消完，跳转地图中心移到当前手机所在位置
                if (taxiOrder.isBooking()) {
                    LatLng location = LocationHelper.getCurrentPoint();
                    if (location != null) {
                        MapController.setMapCenter(location.latitude, location.longitude);
                    }

                    DepartureHelper.setDepart(LocationHelper.getCurrentAddress());
                } else {
                    //实时单取消完，跳转地图中心移到起点附近
                    MapController.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
                }

                redictTaxiRealtimeFragment();
                switchToTextCall(from);
            }
        });
    }

    /**
     * A changed carpool preference means a different trip type, which needs a full resend; any
     * other change is sent as a tip change with a null message.
     */
    private void doChangeTip(int from) {
        if (TaxiPreferences.getInstance().getCarPoolType() != mLastUpdateTripType) {
            recallOrder(from);
            return;
        }
        doChangeTip(null);
    }

    /**
     * The local taxiOrder comes from OrderHelper.getSendable() and hides the field. onFinish shows
     * the error text for an unavailable result. onSuccess marks the order sent, closes the bar,
     * allows panel flips again and lowers the confirm panel if this fragment is still current.
     */
    private void doChangeTip(final String msg) {
        ToastHelper.showLongInfo(R.string.submiting);
        final TaxiOrder taxiOrder = (TaxiOrder) OrderHelper.getSendable();
        DidiApp.getInstance().playSound(R.raw.sfx_click);

        TaxiRequest.changeTip(msg, new ResponseListener<BaseObject>() {
            @Override
            public void onFinish(BaseObject result) {
                if (!BaseObject.isAvailable(result)) {
                    ToastHelper.showLongError(result.getErrorMsg());
                    return;
                }
            }

            @Override
            public void onSuccess(BaseObject result) {
                taxiOrder.setSent();
                closeBar(true);
                isShowSubmitBtn = true;
                ToastHelper.showLongCompleteMessage(result.getErrorMsg());

                if (FragmentMgr.getInstance().getCurrentFragment() == TaxiWaitForResponseFragment.this) {
                    ControlPanelHelper.flipConfirmDown();
                }
            }
        });

    }

    /**
     * Order of steps for each status: update the shared counts and the friend bar, take pkWait
     * once, start the countdown once, then either handle the timeout and return, or update markers
     * and, if answered, move to the arrival screen.
     */
    private void doOrderStatusGot(TaxiOrderState taxiOrderState) {

        LogUtil.d("isTimeout=" + taxiOrderState.isTimeout);
        driverNumPK = taxiOrderState.driverNumPK;
        TaxiOrderLooper.getInstance().setTwo100AddPrice(taxiOrderState.gsflow_tip);
        showOrUpdateFriendInfo(taxiOrderState);
        changeOrderLiftCycleByMatchedState(taxiOrderState);

        if (!isGetWait) {
            pkWait = taxiOrderState.pkWait;
            isGetWait = true;
        }

        // The first response reporting more than one driver plays the sound and starts myTask 300
        // ms later with a 1000 ms period. The old Timer is cancelled and replaced because a
        // cancelled Timer rejects new tasks.
        if (driverNumPK > 1 && !isPlayed) {
            if (Utils.isInChristmasDay()) {
                DidiApp.getInstance().playMustSound(R.raw.christmas_didi);
            } else {
                DidiApp.getInstance().playMustSound(R.raw.taxi_driver_coming);
            }
            isPlayed = true;
            myTimer.cancel();
            myTimer = new Timer();
            myTimer.scheduleAtFixedRate(myTask(), 300, 1000);
        }
        // On timeout the bar is closed and the NetReceiver handler detached. The redirect happens
        // only while resumed; the method returns before the availability check either way.
        if (taxiOrderState.isTimeout) {
            closeBar(true);
            NetReceiver.setHandler(null);

            if (!isPaused()) {
                TraceDebugLog.debugLog("TaxiWait redictFragment doOrderStatusGot timeout");
                redictFragment();
            }
            return;
        }

        if (BaseObject.isAvailable(taxiOrderState)) {
            // The push count and bubble content are stored in the looper even while paused; only
            // the marker update waits until the fragment is resumed.
            TaxiOrderLooper.getInstance().setPushCarNum(taxiOrderState.driverCount);
            TaxiOrderLooper.getInstance().setPushContent(taxiOrderState.trip_bubble_info);
            if (!isPaused()) {
                updateDrivers(TaxiOrderLooper.getInstance().getPushCarNum());
            }
            // A positive status while a looper is still running means a driver took the order: the
            // countdown dialog, its queued messages and the timer are all stopped first.
            if (taxiOrderState.status > 0 && OrderLooper.hasLooperRunning()) {
                closeBar(true);
                DialogHelper.removeLoadingDialog();
                handler.removeMessages(MSG_TYPE_PK);
                handler.removeMessages(MSG_TYPE_LOADING);
                if (myTimer != null) {
                    myTimer.cancel();
                }

                if (!isPlayed) {
                    if (Utils.isInChristmasDay()) {
                        DidiApp.getInstance().playMustSound(R.raw.christmas_didi);
                    } else {
                        DidiApp.getInstance().playMustSound(R.raw.taxi_driver_coming);
                    }
                    isPlayed = true;
                }
                TaxiOrder taxiOrder = (TaxiOrder) TaxiOrderLooper.getInstance().getSendable();
                // Copies the position fields into the driver object before it is stored on the
                // order, so the arrival screen gets the driver's location, arrival time and
                // distance from one object.
                taxiOrderState.driver.lat = taxiOrderState.position.lat;
                taxiOrderState.driver.lng = taxiOrderState.position.lng;
                taxiOrderState.driver.arrivedTime = taxiOrderState.position.arrivedTime;
                taxiOrderState.driver.distance = taxiOrderState.position.distance;
                taxiOrder.setTaxiDriver(taxiOrderState.driver);
                taxiOrder.getCommonAttri().status = 1;
                taxiOrder.setCoupon(taxiOrderState.coupon);
                taxiOrder.setCreditTxt(taxiOrderState.creditMsg);
                taxiOrder.setTipFee(taxiOrderState.tipFee);
                taxiOrder.foundVersion = taxiOrderState.foundVersion;
                taxiOrder.trip_type = taxiOrderState.trip_type;
                taxiOrder.setImSwitch(taxiOrderState.imSwitch);
                // In debug mode a non-empty Constant.FOUND_TEST_URL replaces the server's
                // foundUrl.
                if (LogUtil.isDebugMode()) {
                    if (TextUtil.isEmpty(Constant.FOUND_TEST_URL)) {
                        taxiOrder.foundUrl = taxiOrderState.foundUrl;
                    } else {
                        taxiOrder.foundUrl = Constant.FOUND_TEST_URL;
                    }
                } else {
                    taxiOrder.foundUrl = taxiOrderState.foundUrl;
                }
                NetReceiver.setHandler(null);
                // Restarts the trace alarm for this order: the old request is cancelled and
                // REQUEST_CNT is zeroed before a new one is set for the oid.
                CommonAlarmManager.cancelRequest4Trace();
                Constant.REQUEST_CNT = 0;
                CommonAlarmManager.setRequest4Trace(taxiOrder.getOid());
                redictArrivelFragment();
                //本次接单成功后,需要再次告诉服务器
                TaxiRequest.getOrderStatus(TaxiOrderLooper.getInstance().getOid(), null, taxiOrderState.status,
                        TaxiOrderLooper.getInstance().getmSentCnt(),
                        LocationController.getInstance().getLngString(),
                        LocationController.getInstance().getLatString(), null);
            }

        }
    }


    /**
     * Callers with from 0 or 2 show the server's error text; from 1 and from 3 stay silent. For
     * from 2 with error code 1005020 the confirm panel is lowered and the carpool type rolls back
     * to mLastUpdateTripType.
     */
    private void handleRecallError(int from, BaseObject baseObject) {
        if (!TextUtil.isEmpty(baseObject.getErrorMsg()) && (from == 0 || from == 2)) {
            ToastHelper.showLongInfo(baseObject.getErrorMsg());
        }

        if (from == 2 && baseObject.getErrorCode() == 1005020) {
            if (FragmentMgr.getInstance().getCurrentFragment() == this) {
                ControlPanelHelper.flipConfirmDown();
            }
            CarPoolHelper.setCurrentCarPoolType(mLastUpdateTripType);
        }
    }

    /**
     * Returns false when the fragment is detached, so callers skip showing anything. Otherwise any
     * previous dialog is dismissed and replaced.
     */
    private boolean initDialog() {
        if (getActivity() == null) {
            return false;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new DialogHelper(getActivity());
        return true;
    }

    private void initViews() {
        friendInfoView = (TaxiWaitForResponseFriendInfoView) mView.findViewById(R.id.taxi_wait_for_response_friend_info_bar);
    }

    /**
     * Expects arguments to be set; a missing "from" key reads as -1 and counts as not recovered.
     */
    private boolean isFromOrderRecovery() {
        if (this.getArguments().getInt("from", -1) == FragmentMgr.FROM_RECOVERY)
            return true;
        return false;
    }

    /**
     * initViews must run before setCarPoolTypeState, which can show the carpool-only tip on
     * friendInfoView. The intercept listener it registers is cleared again in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceLog.addLog("ptxwfp_sw");
        TraceDebugLog.debugLog("TaxiWaitForResponseFragment--onCreateView--loopListener:" + loopListener);
        mView = inflater.inflate(R.layout.taxi_wait_for_response, null, true);
        initViews();
        setCarPoolTypeState();
        CarPoolHelper.setTriggerInterceptListener(carPoolTriggerInterceptedListener);
        return mView;
    }

    @Override
    public void onDestroy() {
        mIsFromRecovery = false;
        super.onDestroy();
    }

    /**
     * Undoes every registration made in onCreateView, onViewCreated, setControlPanel and
     * setBarListener. The operator triggers need the same operatorListener instance that
     * setBarListener stored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusinessSwitchIntroHelper.getInstance().closeDialog();

        DriversHelper.stopCarAnimationDrivers();
        RedirectEngine.removeRedirectListener(redirectListener);

        TaxiPushHelper.unregisterTimelyRemindListener();
        PriceHelper.removePriceListener(priceListener);
        WaitHelper.remove(waitListener);
        RemarkHelper.removeRemarkListener(remarkListener);
        RemarkOperator.getInstance().getTrigger().removeListener(operatorListener);
        PriceOperator.getInstance().getTrigger().removeListener(operatorListener);
        WaitOperator.getInstance().getTrigger().removeListener(operatorListener);
        CarPoolHelper.removeCarModelListener(carPoolListener);
        CarPoolHelper.setTriggerInterceptListener(null);

        TaxiAdCarViewHelper.removePoupView();
        MarkerController.removeCarPoolRoutePointsMarker();
        closeImgDialog();
        closeBar(true);

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Removes any notification sent by remindListener while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        CommonNotification.cancelNotification();
    }

    /**
     * Order matters: checkTimeOut sets taxiOrder before checkRecovery reads it, and the loop
     * listener is attached before checkIsResend starts the looper. The drawers are found before
     * setBarListener wires them and before a stored reminder is reopened.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WindowUtil.resizeRecursively(mView);
        checkTimeOut();
        checkRecovery();
        TaxiOrderLooper.getInstance().setLoopListener(loopListener);
        TaxiPushHelper.registerTimelyRemindListener(remindListener);
        checkIsResend();

        setTitleBar();
        mDrawerViewResponser = (DrawerView) mView.findViewById(R.id.taxi_wait_for_response_info_bar);
        mDrawerViewCoupon = (DrawerView) mView.findViewById(R.id.taxi_wait_for_coupon_info_bar);
        setBarListener();
        if (taxiOrder != null && taxiOrder.getTaxiMsg() != null) {
            setUpBar(taxiOrder.getTaxiMsg());
        }
        setControlPanel();
        setRedirectListener();

        // A recovered order raises the confirm panel if it still has unsent edits, and lowers it
        // otherwise.
        if (mIsFromRecovery) {
            if (OrderHelper.isModified()) {
                ControlPanelHelper.flipConfirmUpDelayed();
            } else {
                ControlPanelHelper.flipConfirmDownDelayed(250);
            }
        }

        //在子线程查询下是否开通里程并设置引导状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Written on the background thread without synchronisation, so readers on other
                // threads may not see the values at once.
                isOpenCar = CityListHelper.getOpenCarByCurrentCity();
                guide = CityListHelper.getCityGuideFlag();
            }
        }).start();

        // Hides four businesses from the switcher while the order waits.
        SwitcherHelper.hideBusiness(Business.Activity);
        SwitcherHelper.hideBusiness(Business.Beatles);
        SwitcherHelper.hideBusiness(Business.DDrive);
        SwitcherHelper.hideBusiness(Business.Topic);

        //出现在订单地图中心
        setFromPoiToMapCenter();
    }

    /**
     * Each tick decrements the static pkWait. While it stays positive, a PK message is queued 1000
     * ms later; after it reaches zero, LOADING_TIME counts down with LOADING messages until a
     * CANCEL is sent. With pkWait = 3, for example, two PK ticks come before the loading phase.
     */
    private TimerTask myTask() {
        TimerTask tast = new TimerTask() {
            @Override
            public void run() {
                --pkWait;
                if ((pkWait) > 0) {
                    handler.sendEmptyMessageDelayed(MSG_TYPE_PK, 1000);
                } else {
                    --LOADING_TIME;
                    if (LOADING_TIME > 0) {
                        handler.sendEmptyMessageDelayed(MSG_TYPE_LOADING, 1000);
                    } else {
                        handler.sendEmptyMessage(MSG_TYPE_CANCEL);
                    }
                }
            }
        };
        return tast;
    }

    /**
     * Applies the confirmed reminder to the order. Types 0 and 1 parse the value as an integer;
     * showReceived only opens the bar for numeric values of those types. Type 3 sets trip type 1
     * and marks the order sent. doChangeTip(1) then chooses a resend or a tip change by comparing
     * the carpool preference with mLastUpdateTripType.
     */
    private void onConfirmTimely(TaxiServiceMessage msg) {
        isShowSubmitBtn = false;
        if (msg.getMsgType() == 0) {
            OrderHelper.setTip(Integer.parseInt(msg.getMsgValue()));
            PriceOperator.initPrice();
        } else if (msg.getMsgType() == 1) {
            OrderHelper.setWaitTime(Integer.parseInt(msg.getMsgValue()));
            WaitOperator.initTime();
            changeRemark(msg);
        } else if (msg.getMsgType() == 2) {
            changeRemark(msg);
        } else if (msg.getMsgType() == 3) {
            OrderHelper.setTripType(1);
            CarPoolHelper.setCurrentCarPoolType(1);
            taxiOrder.setSent();
        }
        doChangeTip(1);
    }

    /**
     * Only push-delivered states may build a driver relation; every state then goes through
     * doOrderStatusGot.
     */
    private void onGetOrderStatus(TaxiOrderState data) {
        if (data.isPush) {
            buildRelationIfNeed(data);
        }
        doOrderStatusGot(data);
    }

    /**
     * While a confirmed reminder is being submitted the panel stays as it is; otherwise it follows
     * OrderHelper.isModified.
     */
    private void onOrderModified() {
        if (!isShowSubmitBtn)
            return;
        if (!OrderHelper.isModified()) {
            ControlPanelHelper.flipConfirmDownDelayed();
        } else {
            ControlPanelHelper.flipConfirmUpDelayed();
        }
    }

    /**
     * Delayed by the caller's duration (250 ms when setUpBar first collapsed an open bar). The
     * coupon bar is closed before the responder bar opens, so only one drawer is visible.
     */
    private void openBar(long duration) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawerViewResponser != null) {
                    closeCouponBar(true);
                    mDrawerViewResponser.setVisibility(View.VISIBLE);
                    mDrawerViewResponser.open();

                }
            }
        }, duration);
    }

    private void openCouponBar() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mDrawerViewCoupon != null) {
                    closeBar(true);
                    mDrawerViewCoupon.setVisibility(View.VISIBLE);
                    mDrawerViewCoupon.open();
                }
            }
        }, 250);
    }

    /**
     * Resends the whole order. The loading dialog is removed in onFinish. On success the per-send
     * flags are reset, the lock state is reapplied, the looper is stopped and restarted with this
     * fragment's listener, and the friend bar is hidden unless from is 3.
     */
    private void recallOrder(final int from) {
        final TaxiOrder taxiOrder = (TaxiOrder) OrderHelper.getSendable();
        DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.resending_order), false, null);
        TaxiRequest.resendOrder(taxiOrder, new ResponseListener<BaseObject>() {
            @Override
            public void onError(BaseObject baseObject) {
                super.onError(baseObject);
                handleRecallError(from, baseObject);
            }

            @Override
            public void onFail(BaseObject baseObject) {
                handleRecallError(from, baseObject);
            }

            @Override
            public void onFinish(BaseObject result) {
                DialogHelper.removeLoadingDialog();
            }

            @Override
            public void onSuccess(BaseObject result) {
                mLastUpdateTripType = TaxiPreferences.getInstance().getCarPoolType();
                hasChangeOrderLifeCycle = false;
                isCarPoolFirstSucceed = true;
                closeBar(true);
                setCarPoolTypeState();
                taxiOrder.setSent();
                taxiOrder.setTimeout(false);

                if (FragmentMgr.getInstance().getCurrentFragment() == TaxiWaitForResponseFragment.this) {
                    ControlPanelHelper.flipConfirmDown();
                }

                ToastHelper.showLongCompleteMessage(ResourcesHelper.getString(R.string.dialog_order_recall_success));
                TaxiOrderLooper.getInstance().setResend(true);
                // The looper is stopped before the listener is set again and the loop restarted,
                // so polling continues for the resent order with this fragment's callbacks.
                TaxiOrderLooper.getInstance().stopLoopByReCall();
                TaxiOrderLooper.getInstance().setLoopListener(loopListener);
                MarkerController.updateTaxiDriversMarketOffLight();
                TaxiOrderLooper.getInstance().startLoop();

                // 重新发单，friend处于隐藏
                if (from != 3)
                    friendInfoView.setVisibility(View.GONE);


                // Only realtime orders drop the drawn route and the carpool route markers after a
                // resend.
                if (taxiOrder.getOrderTypeInt() == OrderType.Realtime.getIntValue()) {
                    MapController.removeRoute();
                    MarkerController.removeCarPoolRoutePointsMarker();
                }
            }
        });
    }

    /**
     * Applies only when the recovered order already has drivers; otherwise mDrivers stays 0.
     */
    private void recoveryPushDriverNums() {
        if (taxiOrder != null) {
            if (taxiOrder.getDriverNum() > 0) {
                mDrivers = taxiOrder.getDriverNum();
                TaxiOrderLooper.getInstance().setPushCarNum(mDrivers);
            }
        }

    }

    /**
     * The looper's current sendable is stored as the Taxi order before clear() stops all loopers,
     * then the map and panels switch to the arrival layout.
     */
    private void redictArrivelFragment() {
        OrderHelper.setOrderTo(Business.Taxi, OrderLooper.getCurrentSendable());
        clear();
        SwitcherMapHelper.waitToArrivelMapView();
        ControlPanelHelper.hide();
        SwitcherHelper.hideSwitcher();
        LogUtil.d("redictArrival");
        CommonNotification.notification();
        FragmentMgr.getInstance().showTaxiWaitForArrivalFragment();
    }

    /**
     * When Taxi is not the active business, the looper is only marked for resend; checkIsResend
     * then redirects the next time this screen's view is created.
     */
    private void redictFragment() {
        closeBar(true);
        TraceDebugLog.debugLog("TaxiWait redictFragment biz:" + OrderHelper.getBusiness());
        if (OrderHelper.getBusiness() == Business.Taxi) {
            OrderHelper.setOrderTo(Business.Taxi, OrderLooper.getCurrentSendable());
            clear();
            SwitcherMapHelper.waitToResendMapView();
            if (mIsFromRecovery) {
                FragmentMgr.getInstance().showTaxiResendFragment();
            } else {
                RedirectEngine.forward(Business.Taxi);
            }
        } else {
            TaxiOrderLooper.getInstance().setResend(true);
        }
    }

    /**
     * Used after a cancel: everything is torn down, the map cleared, and the app sent home.
     */
    private void redictTaxiRealtimeFragment() {
        clear();
        SwitcherMapHelper.clearMap();
        LogUtil.d("LoopStop4");
        RedirectEngine.home();
    }

    /**
     * Must run after mDrawerViewResponser is found. The confirm button reads the message that
     * setUpBar stored on the order.
     */
    private void setBarListener() {

        mDrawerViewResponser.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBar(true);
            }
        });
        mDrawerViewResponser.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmTimely(taxiOrder.getTaxiMsg());
            }
        });

        // Opening the price, remark or wait editor closes an open reminder bar. The instance is
        // kept in a field so onDestroyView can remove it from all three triggers.
        operatorListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerViewResponser != null && mDrawerViewResponser.isOpened()) {
                    closeBar(true);
                }
            }
        };

        PriceOperator.getInstance().getTrigger().addListener(operatorListener);
        RemarkOperator.getInstance().getTrigger().addListener(operatorListener);
        WaitOperator.getInstance().getTrigger().addListener(operatorListener);

    }

    private View.OnClickListener operatorListener;

    /**
     * After a match, the carpool type goes back to the last sent value and is locked; the lock
     * arguments depend on whether the preference is 1. If the only unsent change is the trip type,
     * the confirm panel is lowered.
     */
    private void setCarPoolStateByMatched() {
        CarPoolHelper.setCurrentCarPoolType(mLastUpdateTripType);
        if (TaxiPreferences.getInstance().getCarPoolType() == 1) {
            CarPoolHelper.lockCarPoolType(true, false, false);
        } else {
            CarPoolHelper.lockCarPoolType(false, false, true);
        }

        taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if (taxiOrder.isTripTypeModified() && !taxiOrder.isRemarkModified() && !taxiOrder.isTipModified()) {
            if (FragmentMgr.getInstance().getCurrentFragment() == this) {
                ControlPanelHelper.flipConfirmDown();
            }
        }
    }

    /**
     * A recovered order first restores the carpool type from the order, so the preference read
     * next matches what was sent. Each trip type 0, 1 and 2 gets its own lock arguments; type 2
     * also shows the carpool-only tip.
     */
    private void setCarPoolTypeState() {
        TaxiOrder taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if (taxiOrder.isFromRecovery())
        {
            CarPoolHelper.setCurrentCarPoolType(taxiOrder.getTrip_type());
        }

        mLastUpdateTripType = TaxiPreferences.getInstance().getCarPoolType();
        if (mLastUpdateTripType == 1) {
            CarPoolHelper.lockCarPoolType(true, false, false);
        } else if (mLastUpdateTripType == 0) {
            CarPoolHelper.lockCarPoolType(true, true, false);
        } else if (mLastUpdateTripType == 2) {
            CarPoolHelper.lockCarPoolType(true, false, true);
            showCarPoolOnlyTips();
        }
    }

    /**
     * Registers the confirm action and the edit listeners that drive onOrderModified;
     * redirectListener and onDestroyView remove them.
     */
    private void setControlPanel() {
        ControlPanelHelper.setOnConfirmClickListener(mOnConfirmListener);
        PriceHelper.addPriceListener(priceListener);
        WaitHelper.add(waitListener);
        RemarkHelper.addRemarkListener(remarkListener);
        CarPoolHelper.addCarModelListener(carPoolListener);
    }

    private void setFromPoiToMapCenter() {
        TaxiOrder taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if (taxiOrder != null && taxiOrder.getStartLatLng() != null) {
            MapController.setMapCenter(taxiOrder.getStartLatDouble(), taxiOrder.getStartLngDouble());
        }
    }

    private void setRedirectListener() {
        RedirectEngine.addRedirectListener(redirectListener);
    }

    /**
     * Leaves no left button, so the title-bar cancel action is the way out of this screen.
     */
    private void setTitleBar() {
        TitleBarHelper.getTitleBar().setTitle(R.string.wait_for_response_title);
        TitleBarHelper.getTitleBar().setRightText(R.string.cancel_order_bartip, cancelClickListener);
        TitleBarHelper.getTitleBar().hideLeft();
    }

    /**
     * If a reminder is already open, the bar collapses first and reopens after 250 ms with the new
     * text. The message is stored on the order so the confirm button and a recreated view can use
     * it.
     */
    private void setUpBar(TaxiServiceMessage msg) {
        long duration = 0;
        if (taxiOrder.getTaxiMsg() != null && mDrawerViewResponser.isOpened()) {
            duration = 250L;
            closeBar(false);
        }
        taxiOrder.setTaxiMsg(msg);
        TextView title = (TextView) mDrawerViewResponser.findViewById(R.id.rtv_title);
        TextView content = (TextView) mDrawerViewResponser.findViewById(R.id.rtv_content);
        Button cancel = (Button) mDrawerViewResponser.findViewById(R.id.btn_cancel);
        Button confirm = (Button) mDrawerViewResponser.findViewById(R.id.btn_confirm);
        title.setText(msg.getTitle());
        content.setText(msg.getContent());
        cancel.setText(msg.getCancelBtnText());
        confirm.setText(msg.getConfirmBtnText());
        openBar(duration);
    }

    /**
     * initDialog has to succeed first because the dialog builders below configure the shared
     * dialog field.
     */
    private void showCancelDialog() {
        if (!initDialog()) {
            return;
        }

        showCancelDialogByFriendInfo();

    }

    /**
     * A realtime order with a visible friend bar gets the carpool-cancel dialog; every other case
     * gets the taxi-cancel dialog. It expects the dialog field to be initialised already.
     */
    public void showCancelDialogByFriendInfo() {
        //如果处于拼车匹配成功后，弹出是否确认取消拼车行程（跟快车取消不一样）
        taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if (friendInfoView.isFriendBarShowing() && taxiOrder.getOrderType() == OrderType.Realtime) {
            showCarPoolCancelDialog();
            return;
        }

        showTaxiCancelDialog();
    }

    /**
     * Sends the order's oid, or an empty string when there is no order, as the page's custom
     * parameter.
     */
    private void showCancelResonWebView() {
        if (null == friendInfoView || !friendInfoView.isFriendBarShowing())
            return;

        TaxiOrder taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        WebViewModel model = new WebViewModel();
        model.title = ResourcesHelper.getString(R.string.cancel_matchfriend_trip_webtitle);
        model.url = Constant.CARPOOL_RESPONSER_CANCELORDER;
        model.customparams = (null != taxiOrder) ? taxiOrder.getOid() : "";

        Intent chatIntent = new Intent(getActivity(), CarPoolCancelWebActivity.class);
        chatIntent.putExtra("data_model", model);
        startActivity(chatIntent);
    }

    private void showCarPoolCancelDialog() {
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.cancel_carpool));
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitleContent(null, ResourcesHelper.getString(R.string.cancel_carpool_content));
        dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel_taxi));
        dialog.setListener(carPoolCancelListener);
        dialog.setCloseDialogVisiblity(true);
        dialog.show();
    }

    /**
     * Only realtime orders with trip type 2 show the carpool-only tip in the friend bar.
     */
    private void showCarPoolOnlyTips() {
        TaxiOrder taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        if (mLastUpdateTripType == 2 && taxiOrder.getOrderTypeInt() == OrderType.Realtime.getIntValue()) {
            friendInfoView.setVisibility(View.VISIBLE);
            friendInfoView.showCarPoolOnlyTip();
        }
    }

    /**
     * Shows the server's errmsg. Only errno 1002 or 1003 sends the app home on acknowledgement;
     * other codes just close the dialog and leave the order screen.
     */
    private void showInfoDialog(final BaseObject baseObject, final int from) {
        if (!initDialog()) {
            return;
        }

        dialog.setTitleContent(null, baseObject.errmsg);
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
        dialog.setListener(new DialogHelper.DialogHelperListener() {
            @Override
            public void submitOnly() {
                if (baseObject.errno == 1002 || baseObject.errno == 1003) {
                    redictTaxiRealtimeFragment();
                    switchToTextCall(from);
                }
            }

            @Override
            public void submit() {
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show();
    }

    /**
     * Avoids stacking a second loading dialog and shows nothing when another business is active.
     */
    private void showLoadingDialog() {
        if (OrderHelper.getBusiness() == Business.Taxi
                && !DialogHelper.isLoadingDialogShown()) {

            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.loadingDialog(MainActivity.getActivity(), ResourcesHelper.getString(R.string.order_updating), false, null);
                }
            });
        }
    }

    //在拼车行程中,显示拼车好友信息到friend_bar里
    private void showOrUpdateFriendInfo(final TaxiOrderState orderState) {
        // Updated on every response, even when no friend info follows, so reminders and the guide
        // are suppressed only while the server reports a match.
        this.hasMatchTripFriend = orderState.hasMatchTripFriend;

        if (null == orderState.mTripFriendInfo) //拼车没有匹配成功,不做任何处理
        {
            return;
        }
        //在显示拼车好友气泡后需要把司机头像不显示
        MarkerController.removeTaxiDriverMarkerList();

        // First match after a send: the sound plays, a notification goes out if the app is in the
        // background, and the carpool type is locked.
        if (isCarPoolFirstSucceed) {
            DidiApp.getInstance().playSound(R.raw.found_carpool_friend);
            if (!Utils.isAppFront(BaseApplication.getAppContext())) {
                CommonNotification.sendNotification(ResourcesHelper.getString(R.string.carpool_matched_title),
                        ResourcesHelper.getString(R.string.carpool_matched_notification), MainActivity.class);
            }
            setCarPoolStateByMatched();
            isCarPoolFirstSucceed = false;
        }

        closeBar(true);
        closeCouponBar(true);

        // Friend status 7 dismisses the bar and resends the order with from 3, which keeps
        // friendInfoView visible in recallOrder.
        if (orderState.trip_friend_status == 7) {
            friendInfoView.disMissFriendInfoBar();
            friendInfoView.updateInfoBar(orderState, false);
            recallOrder(3);
            return;
        }

        int fView = friendInfoView.getVisibility();
        if (fView != View.VISIBLE) {
            friendInfoView.setVisibility(View.VISIBLE);
        }

        friendInfoView.showFriendInfoBar();
        friendInfoView.updateInfoBar(orderState, true);
    }


    /**
     * Accepts a tip or wait reminder only if its value is a positive number found in the city list
     * and larger than the last value. With list [5, 10, 20] and last tip 5, "10" opens the bar;
     * with last tip 10 it is logged and dropped, and "15" is dropped because it is not in the
     * list.
     */
    private void showReceived(ArrayList<Integer> list, TaxiServiceMessage msg) {
        TraceDebugLog.debugLog("TaxiServiceMessage :" + msg + " list:" + list + " biz:" + OrderHelper.getBusiness() + " lastprice:" + OrderHelper.getLastTip());
        if (msg == null) {
            return;
        } else if (TextUtil.isEmpty(msg.getMsgValue())) {
            return;
        } else if (!Utils.isNum(msg.getMsgValue())) {
            TraceLog.addLog("ptxwfrremind01_err", extrLog);
            return;
        }
        boolean isReceive = false;
        if (list == null || Integer.parseInt(msg.getMsgValue()) <= 0) {
            TraceLog.addLog("ptxwfrremind01_err", extrLog);
            return;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == Integer.parseInt(msg.getMsgValue())) {
                    if (msg.getMsgType() == 0) {
                        if (list.get(i) > OrderHelper.getLastTip()) {
                            isReceive = true;
                        }
                    } else if (msg.getMsgType() == 1) {
                        if (list.get(i) > OrderHelper.getLastWaitTime()) {
                            isReceive = true;
                        }
                    }
                    break;
                }
            }
        }

        if (isReceive) {
            setUpBar(msg);
        } else {
            TraceLog.addLog("ptxwfrremind01_err", extrLog);
        }
    }

    // 引导识别语音确认弹窗
    private void showRecommandDialog() {
        // Creates a new dialog directly in the shared field without dismissing a previous one.
        // Submitting cancels the order with from 1, which switchToTextCall later uses to reset the
        // bottom style.
        dialog = new DialogHelper(MainActivity.getActivity());
        dialog.setIconType(CommonDialog.IconType.MICRO);
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setCancelable(false);
        dialog.setTitleContent("", ResourcesHelper.getString(R.string.confirm_voice_recommend_content));
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm_voice_recommend_confirm_txt));
        dialog.setCancelBtnText(ResourcesHelper.getString(R.string.confirm_voice_recommend_cancel_txt));
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void submitOnly() {
            }

            @Override
            public void submit() {
                doCancel(1);
            }

            @Override
            public void firstClick() {
            }

            @Override
            public void thirdClick() {

            }

            @Override
            public void secondClick() {
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses dialogListener, so confirming terminates the order and the other button resends it.
     */
    private void showTaxiCancelDialog() {
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.cancel_taxi));
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitleContent(null, ResourcesHelper.getString(R.string.confrim_cancel_order));
        dialog.setCancelBtnText(ResourcesHelper.getString(R.string.consult_unaccept));
        dialog.setListener(dialogListener);
        dialog.setCloseDialogVisiblity(true);
        dialog.show();
    }

    /**
     * Only from 1 (the voice-recommend dialog) dismisses the dialog and sets the bottom style to
     * 0.
     */
    private void switchToTextCall(int from) {
        if (from == 1) {//语音叫车点击取消
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            RealTimeCallViewHelper.setBottomStyle(0);
        }
    }

    /**
     * Markers only grow. In the recovery case, the first call lights the stored push count
     * directly. After that each call adds DRIVER_COUNT until within five of the target, then jumps
     * to it: 0 → 5 → 10 → 12 for a count of 12.
     */
    private void updateDrivers(int drivers) {
        if (mIsFromRecovery && isFirstGetOrderStatus) {
            MarkerController.updateTaxiDriversMarkerLight(TaxiOrderLooper.getInstance().getPushCarNum());
            isFirstGetOrderStatus = false;
            return;
        }
        if (drivers <= 0 || drivers <= mDrivers) {
            return;
        }
        if (mDrivers < drivers) {
            if (mDrivers < drivers - DRIVER_COUNT) {
                mDrivers += DRIVER_COUNT;
            } else {
                mDrivers = drivers;
            }
            MarkerController.updateTaxiDriversMarkerLight(mDrivers);
        }
    }

    /**
     * For voice-input orders the carpool trigger is intercepted and the recommend dialog is shown
     * instead; returning false lets the trigger act normally.
     */
    private CarPoolTriggerView.CarPoolTriggerInterceptedListener carPoolTriggerInterceptedListener = new CarPoolTriggerView.CarPoolTriggerInterceptedListener() {
        @Override
        public boolean onCarPoolTriggerIntercepted() {
            TaxiOrder taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
            //添加语音叫车拼车按钮置灰，点击提示语音识别推荐情况
            if (taxiOrder != null && taxiOrder.getInputType() == InputType.Voice) {
                showRecommandDialog();
                return true;
            }

            return false;
        }

    };
}
