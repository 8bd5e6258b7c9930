/*
 * Shows the waiting screen for a Flier order while drivers are sought, and moves on when the order
 * is answered, times out or is cancelled. onViewCreated attaches listeners to the order looper,
 * push helper, price and remark helpers and redirect engine, then either resends or starts the
 * looper; onDestroyView detaches them. Status reaches doOrderStatusGot by push, or comes by HTTP
 * polling through onCarGetState and onQueryOrderDetail, and both paths end in
 * redictArrivelFragment. A Timer drives matching-phase dialogs through a Handler, while a drawer
 * bar offers server suggestions that changeTip submits.
 */
package com.didi.flier.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.car.helper.CarPushHelper;
import com.didi.car.model.CarFlag;
import com.didi.car.model.CarHistoryOrder;
import com.didi.car.model.CarOrderState;
import com.didi.car.model.CarServiceMessage;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.fragment.CarWaitForArrivalFragment;
import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.base.DidiApp;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.BusinessSwitchIntroHelper;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.RemarkHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.notification.CommonNotification;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.DrawerView;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.flier.business.FlierOrderLooper;
import com.didi.flier.model.FlierOrder;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.business.terminator.OrderTerminator;
import com.didi.frame.business.terminator.OrderTerminatorListener;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.price.PriceHelper;
import com.didi.frame.price.PriceListener;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.remark.RemarkListener;
import com.didi.frame.remark.RemarkOperator;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;
import com.didi.taxi.business.TaxiOrderLooper;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import x.Button;
import x.LinearLayout;

/**
 * 等待抢单通知
 */
public class FlierWaitForResponseFragment extends SlideFragment {

    /**
     * Message-type values are compared with CarServiceMessage.msgType in onConfirmTimely and the
     * remind listener; WAIT means a wait-time suggestion.
     */
    public static final int ORDER_WAIT_ANSWER = 0;
    public static final int WAIT = 1;

    /**
     * Largest number of driver markers updateDrivers lights in one call, so markers grow in steps
     * rather than all at once.
     */
    private static final int DRIVER_COUNT = 5;

    private DrawerView bar;

    private Context mContext;
    private FlierOrder order;

    private DialogHelper dialog;
    private View mView;

    /**
     * Number of driver markers currently lit; updateDrivers only raises it, and the loop
     * listener's onStop resets it to 0.
     */
    private int mDrivers = 0;

    /**
     * Set in onCreateView from the "from" argument; it chooses the confirm-panel state in
     * onViewCreated and the resend screen in redictFragment.
     */
    private boolean mIsFromRecovery = false;

    public static final int COMMON_MESSAGE_TYPE_DOWN_NOTICE = 22;
    public static final int ADD_PRICE = 0;
    public static final int REMARK = 2;
    public static final int COMMON_MESSAGE_TYPE_ADD_PRICE = 23;

    /**
     * what codes for the Handler below: PK shows the countdown text, LOADING shows the updating
     * text, CANCEL ends the countdown.
     */
    private static int MSG_TYPE_PK = 100;
    private static int MSG_TYPE_LOADING = 101;
    private static int MSG_TYPE_CANCEL = 102;
    /**
     * Ticks of the loading countdown that follow the end of pkWait; reset to 300 by startTimer and
     * clearYuying, so with a one-second period it lasts about five minutes.
     */
    private static int LOADING_TIME = 300;
    /**
     * Seconds left in the current matching phase, taken from the server and decremented on the
     * Timer thread by myTask. Being static, it is shared by every instance.
     */
    private static int pkWait;
    /**
     * Driver count shown in the pk-phase text; doYuying refreshes it on every 7001 status, even
     * when the phase is already running.
     */
    private static int pkDriverNums = 0;

    private int subStatus = 0;//当前的撮合阶段,0的时候表示无，7001表示pk阶段,7002表示loading阶段

    /**
     * Created in the constructor with no Looper argument, so it binds to the constructing thread's
     * Looper and the dialog work runs there rather than on the Timer thread.
     */
    private Handler handler;
    /**
     * A cancelled Timer can take no new tasks, so startTimer replaces this instance each time it
     * restarts the countdown.
     */
    private Timer myTimer = new Timer();
    private String pkMsg = "";
    /**
     * Keeps the driver-coming sound to one play per wait; doYuying, doOrderStatusGot and
     * onQueryOrderDetail set it, and clear resets it.
     */
    private boolean isPlayed = false ;

    private int msgType;
    private String msgValue;
    private String oid;
    /**
     * Trace suffix built by the remind listener from the order id and the last message's type and
     * value; the bar's show and click logs attach it.
     */
    private String extrLog;
    private String mBiLogOid = "";

    /**
     * False while a suggestion accepted from the bar is being submitted, which stops
     * onOrderModified from flipping the confirm panel; doChangeTip sets it back when the request
     * ends.
     */
    private boolean isShowSubmitBtn = true;
    /**
     * Set when the status poll returns switchOpen other than 1; onCarGetState then sends no
     * further HTTP status queries.
     */
    private boolean mStopLoopHttpOrderStatus = false;

    public FlierWaitForResponseFragment() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Before the countdown dialog is shown, the bar is closed but its message is kept
                // (false), so it can be reopened later.
                if (msg.what == MSG_TYPE_PK) {
                    if (bar != null) {
                        closeBar(false);
                    }
                    String showMsg = "";
                    // pkMsg is a format string from the server: in pk phase it takes the driver
                    // count and then the seconds, e.g. 3 drivers and 8 seconds; in loading phase
                    // only the seconds.
                    if (subStatus == 7001) {//显示乘客人数和剩余秒数
                        showMsg = String.format(pkMsg, pkDriverNums, pkWait);
                    } else if (subStatus == 7002) {//显示剩余秒数
                        showMsg = String.format(pkMsg, pkWait);
                    }
                    DialogHelper.loadingDialog(getActivity(), showMsg, false, null);
                } else if (msg.what == MSG_TYPE_LOADING) {
                    DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.order_updating), false, null);
                } else if (msg.what == MSG_TYPE_CANCEL) {//倒计时结束
                    // Sent once the loading countdown runs out; removing the dialog and cancelling
                    // the Timer stops any further ticks.
                    DialogHelper.removeLoadingDialog();
                    if (myTimer != null) {
                        myTimer.cancel();//关闭掉
                    }

                }
            }

            ;

        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceLog.addLog("flier_pgxwfp_sw");

        mContext = getActivity();

        // The result is read again in onViewCreated and redictFragment, so it must be set before
        // either runs.
        mIsFromRecovery = isFromOrderRecovery();
        if(mIsFromRecovery){

        }

        // With a null parent the attach flag has no effect; the view is returned unattached and
        // kept in mView for findViewById calls later.
        mView = inflater.inflate(R.layout.car_wait_for_response, null, true);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Teardown mirrors onViewCreated: dialogs and animation stop, then every listener
        // registered there or in setBarListener is removed, so callbacks no longer reach this
        // detached view.
        BusinessSwitchIntroHelper.getInstance().closeDialog();
        DriversHelper.stopCarAnimationDrivers();

        //取消RedirectListener
        RedirectEngine.removeRedirectListener(redirectListener);

        //取消事件监听
        PriceHelper.removePriceListener(priceListener);
        RemarkHelper.removeRemarkListener(remarkListener);

        CarPushHelper.unregisterTimelyRemindListener();
        CarPushHelper.unregisterCommonMesssageListener();
        CarPushHelper.unregisterOrderStatusListener();
        FlierOrderLooper.getInstance().setLoopListener(null);
        // Stops the matching countdown and its dialog so no Timer keeps posting after the view is
        // gone.
        clearYuying();

        RemarkOperator.getInstance().getTrigger().removeListener(operatorListener);
        PriceOperator.getInstance().getTrigger().removeListener(operatorListener);

        // Runs last and clears order.carServiceMessage, so a later instance does not reopen a
        // stale suggestion.
        closeBar(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WindowUtil.resizeRecursively(mView);

        // Listeners go in before checkIsResend, because starting the looper or pushing status
        // there can fire callbacks at once.
        FlierOrderLooper.getInstance().setLoopListener(loopListener);

        //注册抢单信息监听
        CarPushHelper.registerOrderHitMessageListener(commonListener);

        //推送
        CarPushHelper.registerTimelyRemindListener(remindListener);

        order = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
        // Order id wrapped in the tag form sent with the cancel-dialog trace logs.
        mBiLogOid = "[order_id_g=" + order.getOid() + "]";

        //开始重发，如果需要跳转，则直接跳转到重发界面
        checkIsResend();

        //设置标题栏
        setTitleBar();

        //设置底部控制面板
        setControlPanel();

        bar = (DrawerView) mView.findViewById(R.id.car_wait_for_response_info_bar);
        setBarListener();
        if (order != null && order.carServiceMessage != null) {
            setUpBar(order.carServiceMessage);
        }

        setRedirectListener();

        // After recovery, the confirm panel is flipped up if the restored order has unsent edits,
        // otherwise down after 250 ms.
        if (mIsFromRecovery) {
            if (OrderHelper.isModified()) {
                ControlPanelHelper.flipConfirmUpDelayed();
            } else {
                ControlPanelHelper.flipConfirmDownDelayed(250);
            }
        }

        //隐藏产品线 图标
        SwitcherHelper.hideBusiness(Business.Activity);
        SwitcherHelper.hideBusiness(Business.Beatles);
        SwitcherHelper.hideBusiness(Business.DDrive);
        SwitcherHelper.hideBusiness(Business.Topic);

        //显示列表页的起点或者是首页的选中位置
        setFromPoiToMapCenter();

    }

    @Override
    public boolean onBackPressed() {
        // Returns true with no other action, so this screen does nothing of its own on back;
        // leaving goes through cancel or a redirect.
        return true;
    }

    /**
     * Shared teardown before any screen change: it stops driver markers, loopers, dialogs and
     * matching state, and resets isPlayed so the next wait can play the sound again.
     */
    private void clear() {
        DriversHelper.stopCarAnimationDrivers();
        closeBar(true);
        DriversHelper.clearAllDrivers();
        CarPushHelper.unregisterOrderStatusListener();
        OrderLooper.stopAllLooper();
        closeCancelDialog();
        DialogHelper.removeLoadingDialog();
        clearYuying();//有可能正在撮合中,也要清除掉
        isPlayed = false;
    }


    /**
     * false only closes the drawer and keeps the message so it can reopen; true also hides the bar
     * and drops order.carServiceMessage.
     */
    private void closeBar(boolean isClearMessage) {
        if (bar != null) {
            bar.close();
        }
        if (isClearMessage) {
            if (bar != null) {
                bar.setVisibility(View.INVISIBLE);
            }
            order.carServiceMessage = null;
        }
    }

    /**
     * msgType 0 sets the tip, 1 sets the wait time, and 2 appends to the remark. For types 0 and
     * 1, msgValue must parse as an int or parseInt throws. isShowSubmitBtn is set to false so
     * price and remark changes do not flip the panel while the request is pending. It comes back
     * true when the request succeeds or fails.
     */
    private void onConfirmTimely(CarServiceMessage message) {
        isShowSubmitBtn = false;
        if (message.msgType == ADD_PRICE) {
            OrderHelper.setTip(Integer.parseInt(message.msgValue));
            PriceOperator.initPrice();
        } else if (message.msgType == WAIT) {
            OrderHelper.setWaitTime(Integer.parseInt(message.msgValue));
        } else if (message.msgType == REMARK) {
            String remark = OrderHelper.getRemark();
            if (TextUtil.isEmpty(remark)) {
                OrderHelper.setRemark(message.msgValue);
            } else if (remark.length() + message.msgValue.length() <= 20) {
                OrderHelper.setRemark(remark + "," + message.msgValue);
            }
            RemarkOperator.initRemark();
        }
        // Submits even for a msgType outside the three handled values, sending whatever order
        // fields are current.
        doChangeTip();
    }

    private void doChangeTip() {
        ToastHelper.showLongInfo(R.string.submiting);
        DidiApp.getInstance().playSound(R.raw.sfx_click);

        // onSuccess marks the order sent and restores the submit flag; onFinish covers the failure
        // case by restoring the flag and showing the error, since onSuccess does not run then.
        CarRequest.changeTip(new ResponseListener<BaseObject>() {
            @Override
            public void onSuccess(BaseObject baseObject) {
                order.setSent();

                closeBar(true);
                isShowSubmitBtn = true;

                ToastHelper.showLongCompleteMessage(baseObject.getErrorMsg());

                // The reply may arrive after another fragment took over, so the panel is flipped
                // only while this fragment is still current.
                if (FragmentMgr.getInstance().getCurrentFragment() == FlierWaitForResponseFragment.this) {
                    ControlPanelHelper.flipConfirmDown();
                }
            }

            @Override
            public void onFinish(BaseObject responseObject) {
                if (!BaseObject.isAvailable(responseObject)) {
                    isShowSubmitBtn = true;
                    ToastHelper.showLongError(responseObject.getErrorMsg());
                }
            }
        });
    }

    private void setControlPanel() {
        ControlPanelHelper.setOnConfirmClickListener(mOnConfirmListener);

        PriceHelper.addPriceListener(priceListener);
        RemarkHelper.addRemarkListener(remarkListener);
    }

    private PriceListener priceListener = new PriceListener() {

        @Override
        public void onPriceChange(int oldPrice, int newPrice) {
            onOrderModified();
        }
    };

    private RemarkListener remarkListener = new RemarkListener() {

        @Override
        public void onRemarkChange(String oldRemark, String newRemark) {
            onOrderModified();
        }
    };

    /**
     * Called for every price or remark change: the confirm panel goes up while the order differs
     * from what was sent and down when it matches again, unless a bar submit is pending.
     */
    private void onOrderModified() {
        if (isShowSubmitBtn) {
            if (!OrderHelper.isModified()) {
                ControlPanelHelper.flipConfirmDownDelayed();
            } else {
                ControlPanelHelper.flipConfirmUpDelayed();
            }
        }
    }

    /**
     * Confirm-panel submit for edits made by hand; unlike doChangeTip it leaves the bar and
     * isShowSubmitBtn alone.
     */
    private View.OnClickListener mOnConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);

            // Captured as final so the async callback marks this same order object as sent.
            final FlierOrder carOrder = (FlierOrder) OrderHelper.getSendable();

            CarRequest.changeTip(new ResponseListener<BaseObject>() {
                @Override
                public void onSuccess(BaseObject baseObject) {
                    carOrder.setSent();

                    ToastHelper.showLongCompleteMessage(baseObject.getErrorMsg());

                    if (FragmentMgr.getInstance().getCurrentFragment() == FlierWaitForResponseFragment.this) {
                        ControlPanelHelper.flipConfirmDown();
                    }
                }

                @Override
                public void onFinish(BaseObject responseObject) {
                    if (!BaseObject.isAvailable(responseObject)) {
                        ToastHelper.showLongError(responseObject.getErrorMsg());
                    }
                }
            });
        }
    };

    private void setTitleBar() {
        TitleBarHelper.getTitleBar().setTitle(R.string.wait_for_response_title);
        TitleBarHelper.getTitleBar().setRightText(R.string.cancel_order_bartip,
                cancelClickListener);
        TitleBarHelper.getTitleBar().hideLeft();
        TitleBarHelper.getTitleBar().setEnabled(true);
    }

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            showCancelDialog();
        }
    };

    /**
     * initDialog returns false once the fragment is detached, and the dialog is then not shown.
     */
    private void showCancelDialog() {
        if (!initDialog()) {
            return;
        }
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.confrim_cancel_btn));
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setTitleContent(null, ResourcesHelper
                .getString(R.string.confrim_cancel_order));
        dialog.setCancelBtnText(ResourcesHelper.getString(R.string.cancel_btn));
        dialog.setListener(dialogListener);
        dialog.show();

        TraceLog.addLog("pgxwfr04_sw", mBiLogOid);
    }

    private CommonDialog.CommonDialogListener dialogListener = new CommonDialog.CommonDialogListener() {

        @Override
        public void cancel() {
            TraceLog.addLog("flier_pgxwfr11_ck", mBiLogOid);
        }

        @Override
        public void firstClick() {
        }

        @Override
        public void secondClick() {
        }

        @Override
        public void submitOnly() {
        }

        @Override
        public void submit() {
            // Confirming in the dialog runs doCancel; dismissing it only logs, and the order goes
            // on waiting.
            doCancel();

            TraceLog.addLog("flier_pgxcancel_ck");

            TraceLog.addLog("flier_pgxwfr10_ck", mBiLogOid);
        }

        @Override
        public void thirdClick() {
        }
    };

    private void closeCancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Dismisses any dialog still on screen before making a new one, so the cancel and info dialogs
     * never stack; it needs an attached activity.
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

    private void doCancel() {

        // The loading dialog stays up until one of the three terminator callbacks removes it.
        DialogHelper.loadingDialog(getActivity(), ResourcesHelper
                .getString(R.string.canceling_order), true, null);

        OrderTerminator.terminateAll(new OrderTerminatorListener() {

            @Override
            public void onOrderTerminateSuccess(BaseObject result, Bundle bundle) {
                DialogHelper.removeLoadingDialog();

                closeBar(true);

                // For a booked order the departure resets to the user's current location;
                // otherwise the map returns to the departure already set.
                if (order.isBooking()) {
                    LatLng currentPoint = LocationHelper.getCurrentPoint();
                    if (currentPoint != null) {
                        MapController.setMapCenter(currentPoint.latitude, currentPoint.longitude);
                    }
                    DepartureHelper.setDepart(LocationHelper.getCurrentAddress());
                } else {
                    MapController.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
                }
                redictRealtimeFragment();
            }

            @Override
            public void onOrderTerminateError(BaseObject result, Bundle bundle) {
                DialogHelper.removeLoadingDialog();

                // The server message is shown, and tapping the button still leaves for the home
                // screen through infoListener.
                showInfoDialog(result);
            }

            @Override
            public void onOrderTerminateFail(BaseObject result, Bundle bundle) {
                DialogHelper.removeLoadingDialog();

                // A failed request only has its HTTP state checked; the user stays on this screen.
                HttpHelper.validateHttpState(result.errno, null, false);
            }
        });
    }

    DialogHelper.DialogHelperListener infoListener = new DialogHelper.DialogHelperListener() {
        @Override
        public void submitOnly() {
            redictRealtimeFragment();
        }

        @Override
        public void cancel() {
        }
    };

    private void showInfoDialog(BaseObject result) {
        if (!initDialog()) {
            return;
        }

        dialog.setTitleContent(null, result.errmsg);
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
        dialog.setListener(infoListener);
        dialog.show();
    }

    /**
     * Redirects to resend a Flier order that timed out or was marked for resending.
     */
    private void redictFragment() {

        closeBar(true);

        // If another business is active, resending is only flagged on the looper, which
        // checkIsResend sees the next time this screen opens.
        if (OrderHelper.getBusiness() != Business.Flier) {
            FlierOrderLooper.getInstance().setResend(true);
            return;
        }

        // The looper's current sendable is stored as the Flier order before clear stops the
        // loopers.
        OrderHelper.setOrderTo(Business.Flier, OrderLooper.getCurrentSendable());
        clear();

        SwitcherMapHelper.waitToResendMapView();
        // A recovered order opens the resend fragment directly; otherwise the redirect engine
        // chooses the next Flier screen.
        if (mIsFromRecovery) {
            FragmentMgr.getInstance().showFlierResendFragment();
        } else {
            RedirectEngine.forward(Business.Flier);
        }
    }

    private void redictArrivelFragment() {

        TraceLog.addLog("flier_zc80001");

        // Order data must be saved before clear, because clear stops the looper that holds it.
        OrderHelper.setOrderTo(Business.Flier, OrderLooper.getCurrentSendable());
        clear();

        SwitcherMapHelper.waitToArrivelMapView();
        ControlPanelHelper.hide();
        SwitcherHelper.hideSwitcher();
        LogUtil.d("ToArrivalFragment");
        CommonNotification.notification();
        FragmentMgr.getInstance().showCarWaitForArrivalFragment();

    }

    private void redictRealtimeFragment() {
        clear();
        SwitcherMapHelper.clearMap();
        RedirectEngine.home();
    }

    //撮合
    private void doYuying(CarOrderState orderRaw) {
        if (orderRaw.subStatus == 7001) {//pk
            pkDriverNums = orderRaw.pkDriverNums;//司机人数只更新就可以,其他直接显示
            // Since a 7001 is taken only from phase 0, a 7001 after 7002 refreshes the driver
            // count but does not restart the pk countdown.
            if (subStatus == 0) {
                subStatus = 7001;
                pkWait = orderRaw.pkWaitTime;
                pkMsg = orderRaw.pkMsg;
                if(!isPlayed){
                    if(Utils.isInChristmasDay()){
                        DidiApp.getInstance().playMustSound(R.raw.christmas_didi);
                    } else {
                        DidiApp.getInstance().playMustSound(R.raw.taxi_driver_coming);
                    }
                    isPlayed = true ;
                }
                startTimer();
            }
        } else if (orderRaw.subStatus == 7002) {//loading
            if (subStatus != 7002) {
                subStatus = 7002;
                pkWait = orderRaw.pkWaitTime;
                pkMsg = orderRaw.pkMsg;
                startTimer();
            }

        }
    }

    private void clearYuying() {
        DialogHelper.removeLoadingDialog();
        handler.removeMessages(MSG_TYPE_PK);
        handler.removeMessages(MSG_TYPE_LOADING);
        // Resetting subStatus to 0 lets the next 7001 status start a fresh countdown.
        LOADING_TIME = 300;
        subStatus = 0;
        if (myTimer != null) {
            myTimer.cancel();//关闭掉
        }
    }

    private void startTimer() {
        LOADING_TIME = 300;//清0再重新跑
        myTimer.cancel();//关闭掉
        myTimer = new Timer();//再生成一个定制
        // The first tick comes after 500 ms and later ticks every second on the Timer thread,
        // which posts to the Handler.
        myTimer.scheduleAtFixedRate(myTask(), 500, 1000);
    }

    private TimerTask myTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Example: pkWait 3 gives PK messages at 2 and 1; at 0 the loading count starts,
                // with 299 LOADING messages and then one CANCEL.
                pkWait--;
                if (pkWait > 0) {
                    handler.sendEmptyMessage(MSG_TYPE_PK);
                } else {
                    LOADING_TIME--;
                    if(LOADING_TIME>0){
                        handler.sendEmptyMessage(MSG_TYPE_LOADING);
                    } else {//超时关闭倒计时
                        handler.sendEmptyMessage(MSG_TYPE_CANCEL);
                    }
                }
            }
        };
    }

    /**
     * Push entry point for status updates; matching phase is updated first, then timeout, driver
     * count and driver acceptance are checked.
     */
    private void doOrderStatusGot(CarOrderState orderState) {
        // 撮合
        doYuying(orderState);

        if (orderState.isTimeout) {
            closeBar(true);

            // While paused, a timeout only closes the bar and the redirect waits for a later
            // status.
            if (!isPaused()) {
                TCAgent.onEvent(mContext, "noredirect");
                redictFragment();
            }

        } else {

            // The pushed driver count is stored on the looper, where a positive value stops
            // onCarGetState from polling over HTTP.
            FlierOrderLooper.getInstance().setPushCarNum(orderState.driverCount);

            if (!isPaused()) {
                updateDrivers(FlierOrderLooper.getInstance().getPushCarNum());
            }

            // A positive status while a looper runs means a driver took the order; matching is
            // cleared and the driver data is copied onto the sendable order before the arrival
            // screen opens.
            if (orderState.status > 0 && OrderLooper.hasLooperRunning()) {
                TCAgent.onEvent(mContext, "pushredirect");

                closeBar(true);
                clearYuying();

                //播放声音只做一次且是在司机有信息的时候去播报
                if (!isPlayed) {
                    if(Utils.isInChristmasDay()){
                        DidiApp.getInstance().playMustSound(R.raw.christmas_didi);
                    } else {
                        DidiApp.getInstance().playMustSound(R.raw.taxi_driver_coming);
                    }
                    isPlayed = true ;
                }

                FlierOrder carOrder = (FlierOrder) FlierOrderLooper.getInstance().getSendable();
                carOrder.carDriver = orderState.driver;
                carOrder.orderState = orderState;
                carOrder.getCommonAttri().status = orderState.status;
                CommonAlarmManager.cancelRequest4Trace();
                // The trace request counter is zeroed and the alarm re-armed for this order id, so
                // tracing starts fresh for the arrival phase.
                Constant.REQUEST_CNT = 0;
                CommonAlarmManager.setRequest4Trace(carOrder.getOid());

                redictArrivelFragment();
            }
        }
    }

    private CarPushHelper.CommonMesssageListener commonListener = new CarPushHelper.CommonMesssageListener() {
        @Override
        public void onMessageReceived(int action, String msgBody, Object... extras) {
            switch (action) {
                //下车通知
                case COMMON_MESSAGE_TYPE_DOWN_NOTICE:

                    CarServiceMessage carServiceMessage = new CarServiceMessage();
                    carServiceMessage.content = msgBody;
                    setUpBar(carServiceMessage);

                    if (!Utils.isAppFront(getActivity())) {
                        // The regexes strip '{' and '}' from the body before it goes into a system
                        // notification.
                        String filterMsgBody = msgBody.replaceAll("(\\u007B)", "");
                        filterMsgBody = filterMsgBody.replaceAll("(\\u007D)", "");
                        CommonNotification.sendNotification(getActivity().getString(R.string.car_count_notification_title),
                                filterMsgBody, MainActivity.class);
                    }

                    break;
                // Other action codes not listed here are ignored.
                case COMMON_MESSAGE_TYPE_ADD_PRICE:// 23 是群抢单的加价信息
                    FlierOrderLooper.getInstance().updateCarEnd(msgBody);
                    break;
                case CarWaitForArrivalFragment.COMMON_MESSAGE_TYPE_FIRST_GRAB_TIP:
                    CarPushHelper.getCommonMessageForFirstGrabOrder(msgBody);
                    break;
                // The raw body is kept in CarPushHelper.HIT_MESSAGE for other code to read.
                case 17:
                    CarPushHelper.HIT_MESSAGE = msgBody;
                    break;
            }

        }
    };

    /**
     * Shows a suggestion in the drawer and stores it on the order so the confirm button can act on
     * it later.
     */
    private void setUpBar(CarServiceMessage carServiceMessage) {
        TraceLog.addLog("flier_pgxwfr01_sw", extrLog);

        long delay = 0;
        // If a message is already open, the drawer is closed first and reopened after 250 ms;
        // otherwise it opens at once.
        if (order.carServiceMessage != null && bar.isOpened()) {
            closeBar(false);
            delay = 250;
        }

        order.carServiceMessage = carServiceMessage;

        TextView title = (TextView) bar.findViewById(R.id.rtv_title);
        TextView content = (TextView) bar.findViewById(R.id.rtv_content);
        Button cancelBtn = (Button) bar.findViewById(R.id.btn_cancel);
        Button confirmBtn = (Button) bar.findViewById(R.id.btn_confirm);
        LinearLayout btnLayout = (LinearLayout) bar.findViewById(R.id.layout_btn);
        // The button row needs both labels; with either missing the message is shown as text only.
        if (!TextUtils.isEmpty(carServiceMessage.cancelBtnText) && !TextUtils.isEmpty(carServiceMessage.confirmBtnText)) {
            btnLayout.setVisibility(View.VISIBLE);
            cancelBtn.setText(carServiceMessage.cancelBtnText);
            confirmBtn.setText(carServiceMessage.confirmBtnText);
        } else {
            btnLayout.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(carServiceMessage.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(carServiceMessage.title);
        }

        content.setText(carServiceMessage.content);

        openBar(delay);
    }

    // 绑定bar的点击事件
    private void setBarListener() {
        // Cancel drops the suggestion; confirm applies whichever message is stored on the order at
        // the time of the click.
        bar.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBar(true);
                TraceLog.addLog("flier_pgxwfr02_ck", extrLog);

            }
        });
        bar.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onConfirmTimely(order.carServiceMessage);
                TraceLog.addLog("flier_pgxwfr03_ck", extrLog);
            }
        });
        // Kept in a field so onDestroyView can remove this same instance from both operator
        // triggers; opening either editor closes an open bar.
        operatorListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bar != null && bar.isOpened()) {
                    closeBar(true);
                }
            }
        };
        PriceOperator.getInstance().getTrigger().addListener(operatorListener);

        RemarkOperator.getInstance().getTrigger().addListener(operatorListener);
    }


    private void openBar(long delay) {
        // The Runnable checks bar again because the delay may outlast the view.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bar != null) {
                    bar.setVisibility(View.VISIBLE);
                    bar.open();
                }
            }
        }, delay);
    }

    /**
     * Result of the HTTP status poll sent by onCarGetState; only status 4 with a running looper
     * and no pushed driver count leads on to the order detail query.
     */
    private ResponseListener<CarOrderState> queryOrderStatusListener = new ResponseListener<CarOrderState>() {
        @Override
        public void onSuccess(CarOrderState responseObject) {

            // Any switchOpen other than 1 stops polling for good, and the rest of this response is
            // ignored.
            mStopLoopHttpOrderStatus = responseObject.switchOpen != 1;

            if (!mStopLoopHttpOrderStatus) {
                if (responseObject.status == 4 && OrderLooper.hasLooperRunning()) {

                    if (FlierOrderLooper.getInstance().getPushCarNum() <= 0) {
                        String oid = FlierOrderLooper.getInstance().getOid();
                        if (!TextUtil.isEmpty(oid)) {
                            onQueryOrderDetail(oid);
                        }
                    }
                }
            }
        }
    };

    /**
     * Fallback to the push path: history detail confirms status 4 before the arrival redirect.
     * Unlike the push path, no orderState is copied onto the order.
     */
    private void onQueryOrderDetail(final String oid) {
        CarRequest.getHistroyOrderDetail(oid, new ResponseListener<CarHistoryOrder>() {
            public void onFinish(CarHistoryOrder responseObject) {
                // Requests that fail or come back empty end here and leave the screen as it is.
                if (!responseObject.isAvailable()) {
                    return;
                }

                int status = responseObject.status;
                if (status == 4 && OrderLooper.hasLooperRunning()) {
                    TCAgent.onEvent(mContext, "httpredirect");

                    closeBar(true);
                    clearYuying();

                    //播放声音只做一次且是在司机有信息的时候去播报
                    if (!isPlayed) {
                        if(Utils.isInChristmasDay()){
                            DidiApp.getInstance().playMustSound(R.raw.christmas_didi);
                        } else {
                            DidiApp.getInstance().playMustSound(R.raw.taxi_driver_coming);
                        }
                        isPlayed = true ;
                    }

                    FlierOrder carOrder = (FlierOrder) FlierOrderLooper.getInstance().getSendable();
                    carOrder.carDriver = responseObject.driver;
                    carOrder.getCommonAttri().status = status;
                    CommonAlarmManager.cancelRequest4Trace();
                    Constant.REQUEST_CNT = 0;
                    CommonAlarmManager.setRequest4Trace(carOrder.getOid());

                    redictArrivelFragment();
                }
            }
        });
    }

    /**
     * Callbacks from the Flier looper; it drives push-based status requests, HTTP polling, resend
     * redirects and the intro guide.
     */
    private TaxiOrderLooper.LoopListener loopListener = new TaxiOrderLooper.LoopListener() {
        @Override
        public void onIfWait() {
        }

        @Override
        public void onStop() {
            LogUtil.d("listenerTaxi=" + loopListener);
            // Detaches itself and resets the marker count, so a restarted wait lights markers from
            // zero again.
            FlierOrderLooper.getInstance().setLoopListener(null);
            mDrivers = 0;
        }

        @Override
        public void onProgress(int pos) {
        }

        @Override
        public void onGetState() {

            LogUtil.d("carloopListener onGetState");

            String oid = FlierOrderLooper.getInstance().getOid();
            if (TextUtil.isEmpty(oid)) {
                return;
            }

            // Asks for status over the push channel with the looper's sent count; replies come
            // back through registerPush.
            CarPushHelper.sendOrderStatusMessage(oid, 0, FlierOrderLooper.getInstance().getmSentCnt(), null);
        }

        @Override
        public void onRedict() {
            redictFragment();
        }

        @Override
        public void onCarGetState() {
            if (mStopLoopHttpOrderStatus) {
                return;
            }

            // HTTP polling runs only while no driver count has arrived by push and polling has not
            // been switched off.
            if (FlierOrderLooper.getInstance().getPushCarNum() <= 0) {
                String oid = FlierOrderLooper.getInstance().getOid();
                if (!TextUtil.isEmpty(oid)) {
                    CarRequest.queryOrderStatus(oid, 2, queryOrderStatusListener);
                }
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onGuide() {
            String oid = FlierOrderLooper.getInstance().getOid();
            if (TextUtil.isEmpty(oid)) {
                return;
            }
            // The intro dialog is shown only when the returned flag passes HTTP validation.
            CarRequest.getIntroGuideFlag(2, oid, new ResponseListener<CarFlag>() {
                @Override
                public void onSuccess(final CarFlag responseObject) {
                    if (HttpHelper.validate(responseObject)) {
                        BusinessSwitchIntroHelper.getInstance().setFragment(FlierWaitForResponseFragment.this).setFlagAndBusiness(responseObject, Business.Flier).showDialog();
                    }
                }
            });
        }

    };

    /**
     * Status pushes go to doOrderStatusGot; this is registered only when checkIsResend starts a
     * new wait, and it is removed in onDestroyView and clear.
     */
    private void registerPush() {
        CarPushHelper.registerOrderStatusListener(new CarPushHelper.OrderStatusPushListener() {
            @Override
            public void onOrderStatusReceived(String orderId, CarOrderState orderState) {
                LogUtil.d("orderId=" + orderId);
                LogUtil.d("count=" + orderState.driverCount);
                LogUtil.d("orderState=" + orderState.toString());

                doOrderStatusGot(orderState);
            }
        });
    }

    private View.OnClickListener operatorListener;
    private CarPushHelper.TimelyRemindListener remindListener = new CarPushHelper.TimelyRemindListener() {
        @Override
        public void onTimelyRemindReceived(CarServiceMessage carServiceMessage) {
            // Values are cached in fields so extrLog can tag the bar's later show and click logs.
            oid = order.getOid();
            if (carServiceMessage == null) {
                extrLog = " [order_id_t=" + oid + "] [msgType=null] [msgValue=null]";
            } else {
                msgType = carServiceMessage.msgType;
                msgValue = carServiceMessage.msgValue;
                extrLog = " [order_id_t=" + oid + "] [msgType=" + msgType + "] [msgValue=" + msgValue + "]";
                TraceLog.addLog("flier_pgxwfr02_dc", extrLog);

                // While the price editor is open, the suggestion is logged and dropped, with no
                // bar or notification.
                if (PriceOperator.isOpen())
                    return;

                //如果在后台。添加通知
                if (isPaused()) {
                    CommonNotification.sendNotification(carServiceMessage.title, carServiceMessage.content, MainActivity.class);
                }

                if (carServiceMessage.msgType == ADD_PRICE) {
                    ArrayList<Integer> feeArrayList = CityListHelper.getCarCityPriceById(LocationHelper.getOrderCityId());
                    showReceived(feeArrayList, carServiceMessage);

                } else if (carServiceMessage.msgType == WAIT) {
                    showReceived(null, carServiceMessage);

                } else if (carServiceMessage.msgType == REMARK) {
                    // A remark suggestion is shown only if it is non-empty and either no remark
                    // exists or it fits within 20 characters and is not already present.
                    if (!TextUtil.isEmpty(carServiceMessage.msgValue)
                            && (TextUtil.isEmpty(OrderHelper.getRemark())
                            || (OrderHelper.getRemark().length() + carServiceMessage.msgValue.length() <= 20
                            && !OrderHelper.getRemark().contains(carServiceMessage.msgValue)))) {
                        setUpBar(carServiceMessage);
                    }
                }
            }
        }
    };

    /**
     * Decides whether to show a tip or wait suggestion. A null list always shows it; otherwise the
     * value must appear in the list, be positive and exceed the last sent value.
     */
    private void showReceived(ArrayList<Integer> priceList, CarServiceMessage carServiceMessage) {
        boolean pushAlert = false;
        if (priceList == null) {
            pushAlert = true;
        }

        if (priceList != null && carServiceMessage != null && Utils.isNum(carServiceMessage.msgValue)) {
            for (int i = 0; i < priceList.size(); i++) {
                // Example: list [5, 10, 20], value "10" and last tip 5 show the bar; with last tip
                // 10 it stays hidden, and a value not in the list never shows.
                if (priceList.get(i) == Integer.parseInt(carServiceMessage.msgValue) && Integer.parseInt(carServiceMessage.msgValue) > 0) {
                    if (carServiceMessage.msgType == ADD_PRICE) {
                        if (priceList.get(i) > OrderHelper.getLastTip()) {
                            pushAlert = true;
                        }
                    } else if (carServiceMessage.msgType == WAIT) {
                        if (priceList.get(i) > OrderHelper.getLastWaitTime()) {
                            pushAlert = true;
                        }
                    }

                    break;
                }
            }
        }
        if (pushAlert) {
            setUpBar(carServiceMessage);
        }
    }

    private void setRedirectListener() {
        RedirectEngine.addRedirectListener(redirectListener);
    }

    /**
     * On any redirect away, the price and remark listeners are removed so later edits cannot flip
     * this screen's confirm panel.
     */
    private RedirectListener redirectListener = new RedirectListener() {
        @Override
        public void redirecting(Class<? extends SlideFragment> oldClazz,
                                Class<? extends SlideFragment> newClazz, Index oldIndex, Index newIndex) {

            TraceLog.addLog("flier_f_switch_to_didi_wait");

            SwitcherMapHelper.switchOnWaitMapView(oldIndex, newIndex);

            PriceHelper.removePriceListener(priceListener);
            RemarkHelper.removeRemarkListener(remarkListener);
        }
    };

    /**
     * 判断是否有可以重发的上次订单
     */
    private void checkIsResend() {

        // If the looper is ready to resend, the screen redirects at once; otherwise it becomes the
        // active business, shows the wait map, starts the looper and listens for status pushes.
        if (FlierOrderLooper.getInstance().isReadyResend()) {
            redictFragment();
        } else {
            OrderHelper.switchTo(Business.Flier);
            SwitcherMapHelper.showWaitMapView();
            FlierOrderLooper.getInstance().start();
            registerPush();
        }
    }

    /**
     * Lights at most DRIVER_COUNT more markers per call and never lowers the count. Example:
     * mDrivers 0 and driverCount 12 give 5, then 10, then 12.
     */
    private void updateDrivers(int driverCount) {
        if (driverCount <= 0 || driverCount <= this.mDrivers || this.mDrivers >= driverCount) {
            return;
        }

        if (mDrivers + DRIVER_COUNT < driverCount) {
            this.mDrivers = this.mDrivers + DRIVER_COUNT;
        } else {
            this.mDrivers = driverCount;
        }

        MarkerController.updateFlierDriversMarkerLight(mDrivers);
    }

    private void setFromPoiToMapCenter(){
        FlierOrder flierOrder = (FlierOrder) OrderHelper.getSendableByBusiness(Business.Flier);
        if (flierOrder != null && flierOrder.getStartLatLng() != null) {
            MapController.setMapCenter(flierOrder.getStartLatDouble(), flierOrder.getStartLngDouble());
        }
    }

    private boolean isFromOrderRecovery() {
        Bundle bundle = getArguments();
        // A missing "from" value reads as -1, which is taken as not from recovery.
        int from = bundle.getInt("from", -1);

        if (from == FragmentMgr.FROM_RECOVERY) {
            return true;
        }

        return false;
    }

}
