/*
 * Keeps a driver order's waiting screen alive until the order is accepted, times out or is
 * cancelled. initData loads the sendable order, resumes the elapsed-seconds counter from saved
 * preferences, registers for event-bus events and starts handler loops. One loop ticks the counter
 * each second and posts OrderTimeoutEvent at the configured limit; another queries order state
 * every 10 s. The onEventMainThread handlers then tear the screen down through clear() and route
 * to the arrival, resend or home screen. onDestroyView undoes the registrations and stops the
 * loops.
 */
package com.didi.ddrive.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.notification.CommonNotification;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.DrawerView;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.AcceptedDriverCountEvent;
import com.didi.ddrive.eventbus.event.CancelEvent;
import com.didi.ddrive.eventbus.event.OrderAcceptedEvent;
import com.didi.ddrive.eventbus.event.OrderRecoveryEvent;
import com.didi.ddrive.eventbus.event.OrderStatusChangedEvent;
import com.didi.ddrive.eventbus.event.OrderTimeoutEvent;
import com.didi.ddrive.managers.CancelManager;
import com.didi.ddrive.managers.GlobalSettingManager;
import com.didi.ddrive.managers.OrderRecoveryManager;
import com.didi.ddrive.managers.OrderStateManager;
import com.didi.ddrive.managers.StreamMessageManager;
import com.didi.ddrive.managers.WaitingOrderAcceptManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.OrderCreateTime;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.net.http.response.Item;
import com.didi.ddrive.net.tcp.DDriveTcpService;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.business.redirector.RedirectListener;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.map.helper.WaitForArrivelMapHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.map.marker.MarkerController;
import com.garvidor.didi.psnger.R;

import java.util.Timer;

public class DDriveWaitForResponseFragment extends SlideFragment {
    public static final int ORDER_WAIT_ANSWER = 0;

    /**
     * Delay before the first order-state query scheduled in initData; later queries reschedule
     * with QUERY_INTERVAL_NORMAL, which has the same 10000 ms value.
     */
    public static final int QUERY_INTERVAL = 10 * 1000;

    /**
     * Message code of the one-second loop that advances mSecondTime and checks it against the
     * timeout.
     */
    private static final int MSG_UPDATE_WAITING_COUNT = 2;

    /**
     * 抢单式接单 已接单司机数量
     */
    private static final int DRIVER_COUNT = 5;
    public static final int QUERY_INTERVAL_MINUTE = 30 * 1000;
    public static final int QUERY_INTERVAL_NORMAL = 10 * 1000;

    /**
     * 查询订单状态
     */
    private static final int MSG_QUERY_ORDER_STATE = 8;
    /**
     * 待抢单已接受司机数量
     */
    private static final int MSG_QUERY_ACCEPTED_DRIVER = 7;

    private static int MSG_TYPE_PK = 100;


    private static int MSG_TYPE_LOADING = 101;
    private static int MSG_TYPE_CANCEL = 102;

    /**
     * Static, so its value is shared by every instance; clearYuying resets it to 300.
     */
    private static int LOADING_TIME = 300;
    private Context mContext;
    private WaitingOrderAcceptManager mWaitingOrderManager;
    private DrawerView bar;
    private CancelManager mCancelManager;
    /**
     * Selects the format used by the MSG_TYPE_PK branch (7001 or 7002); clearYuying resets it to
     * 0.
     */
    private int subStatus = 0;//预约单的待应答1,获取的子状态
    private View mView;
    private DialogHelper dialog;
    /**
     * Cancelled in clearYuying, onDestroyView and the MSG_TYPE_CANCEL branch; a cancelled
     * java.util.Timer accepts no further tasks.
     */
    private Timer myTimer = new Timer();
    private String pkMsg = "";
    /**
     * Static, so these counts outlive the fragment and are shared across instances.
     */
    private static int pkDriverNums = 0;
    private static int pkWait = 0;
    private boolean isPlayed = false;
    private String mBiLogOid = "";
    private String extrLog;
    private DDriveOrder order;

    private int mDrivers = 0;


    /**
     * Decides in redictFragment whether a timeout opens the resend fragment directly or goes
     * through RedirectEngine.
     */
    private boolean mIsFromRecovery = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        mIsFromRecovery = isFromOrderRecovery();
        if (mIsFromRecovery) {
        }
        mView = inflater.inflate(R.layout.car_wait_for_response, null, true);
        return mView;
    }

    /**
     * Reads "from" with default -1, so only an explicit FROM_RECOVERY value yields true;
     * getArguments() must be non-null or getInt throws.
     */
    private boolean isFromOrderRecovery() {
        Bundle args = getArguments();
        int from = args.getInt("from", -1);
        if (from == FragmentMgr.FROM_RECOVERY) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for every back press without doing anything else, so leaving this screen
     * depends on cancel or the order events.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * The left button is hidden; the right text is the only cancel entry and opens the
     * confirmation dialog.
     */
    private void setTitleBar() {
        TitleBarHelper.getTitleBar().setTitle(R.string.wait_for_response_title);
        TitleBarHelper.getTitleBar().setRightText(R.string.ddrive_cancel_order, cancelClickListener);
        TitleBarHelper.getTitleBar().hideLeft();
        TitleBarHelper.getTitleBar().setEnabled(true);
    }

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showCancelDialog();
        }
    };

    /**
     * 显示取消确认窗口
     */
    private void showCancelDialog() {
        // initDialog fails only when the fragment has no activity; then no dialog is shown and
        // nothing is logged.
        if (!initDialog()) {
            return;
        }
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.ddrive_dialog_cancel_confirm));
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setTitleContent(null, ResourcesHelper.getString(R.string.ddrive_confirm_cancel));
        dialog.setCancelBtnText(ResourcesHelper.getString(R.string.ddrive_dialog_cancel_cancel));
        dialog.setListener(dialogListener);
        dialog.show();
        // Uses order, which initData sets, so this needs onViewCreated to have run.
        TraceLog.addLog("pdjxwfr_00_ck", "[dj_orderid=" + order.getOid() + "]");
    }

    /**
     * 初始化Dialog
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

    //取消订单确认窗口
    CommonDialog.CommonDialogListener dialogListener = new CommonDialog.CommonDialogListener() {

        @Override
        public void firstClick() {
        }

        @Override
        public void submitOnly() {
        }

        // The dialog's cancel button only logs the click; the order is untouched.
        @Override
        public void cancel() {
            TraceLog.addLog("pdjxwfr_01_ck", "[dj_orderid=" + order.getOid() + "]");
        }

        @Override
        public void thirdClick() {
        }

        @Override
        public void secondClick() {
        }

        // Confirming the dialog starts the cancel request.
        @Override
        public void submit() {
            doCancel();
        }
    };

    /**
     * The loading dialog shown here is removed by the CancelEvent handler in both its success and
     * failure branches.
     */
    private void doCancel() {
        TraceLog.addLog("pdjxwfr_02_ck", "[dj_orderid=" + order.getOid() + "]");
        DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.canceling_order), true, null);
        Item item = new Item();
        mCancelManager.cancelOrder(item, "", 0);
    }


    /**
     * Runs every timed job on the thread that created it; each periodic branch reschedules itself,
     * and removeCallbacksAndMessages(null) in initData and onDestroyView stops them all.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TYPE_PK) {
                if (bar != null) {
                    closeBar(false);
                }
                String content = "";
                // Any subStatus other than 7001 or 7002 leaves content empty, so the loading
                // dialog shows an empty message.
                if (subStatus == 7001) {
                    content = String.format(pkMsg, pkDriverNums, pkWait);
                } else if (subStatus == 7002) {
                    content = String.format(pkMsg, pkWait);
                }
                DialogHelper.loadingDialog(getActivity(), content, false, null);
            } else if (msg.what == MSG_TYPE_LOADING) {
                DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.order_updating), false, null);

            } else if (msg.what == MSG_TYPE_CANCEL) {
                DialogHelper.removeLoadingDialog();
                if (myTimer != null) {
                    myTimer.cancel();
                }
            } else if (msg.what == MSG_UPDATE_WAITING_COUNT) {
                // updateWaitingTime increments before the check. Example: counter at 0 and
                // orderWaitTimeout 120: the 120th tick makes it 120, 120 >= 120 posts
                // OrderTimeoutEvent, and the loop ends because nothing reschedules it.
                updateWaitingTime();
                LogUtil.d("morning", "mSecondTime is " + mSecondTime + "orderWaitTimeout is" + GlobalSettingManager.getInstance().getGlobalSetting().orderWaitTimeout);
                if (mSecondTime >= GlobalSettingManager.getInstance().getGlobalSetting().orderWaitTimeout) {
                    removeMessages(MSG_UPDATE_WAITING_COUNT, Integer.valueOf(1000));
                    EventManager.getDefault().post(new OrderTimeoutEvent());
                } else {
                    sendEmptyMessageDelayed(MSG_UPDATE_WAITING_COUNT, 1000);
                }
            } else if (msg.what == MSG_QUERY_ORDER_STATE) {
                // The first query runs QUERY_INTERVAL after initData, then every
                // QUERY_INTERVAL_NORMAL until messages are cleared.
                OrderStateManager.getInstance().queryOrderState();
                handler.sendEmptyMessageDelayed(msg.what, QUERY_INTERVAL_NORMAL);
            } else if (msg.what == MSG_QUERY_ACCEPTED_DRIVER) {
                // Same self-rescheduling pattern for the accepted-driver count, using
                // mWaitingOrderManager from initData.
                mWaitingOrderManager.queryAcceptedDriverCount();
                handler.sendEmptyMessageDelayed(msg.what, QUERY_INTERVAL_NORMAL);
            }
        }
    };

    /**
     * Shows the response's errmsg with one acknowledge button; infoListener ignores both
     * callbacks.
     */
    private void showInfoDialog(BaseObject response) {
        if (!initDialog()) {
            return;
        }
        dialog.setTitleContent(null, response.errmsg);
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
        dialog.setListener(infoListener);
        dialog.show();
    }

    DialogHelper.DialogHelperListener infoListener = new DialogHelper.DialogHelperListener() {
        @Override
        public void submitOnly() {
        }

        @Override
        public void cancel() {
        }
    };

    /**
     * Clears the screen state and map, then returns to the home business.
     */
    private void redictRealtimeFragment() {
        clear();
        SwitcherMapHelper.clearMap();
        RedirectEngine.home();
    }

    /**
     * 跳转到司机已接单界面
     */
    private void redictArrivelFragment() {
        clear();
        SwitcherMapHelper.waitToArrivelMapView();
        ControlPanelHelper.hide();
        SwitcherHelper.hideSwitcher();
        LogUtil.d("ToArrivalFragment");
        mWaitingOrderManager.showNotification(mContext, ResourcesHelper.getString(R.string.ddrive_notification_accepted));
        FragmentMgr.getInstance().showDDriveWaitForArrivalFragment();
    }

    /**
     * 跳转到重新发送派单页面
     */
    private void redictFragment() {
        closeBar(true);
        clear();
        SwitcherMapHelper.waitToResendMapView();
        if (mIsFromRecovery) {
            FragmentMgr.getInstance().showDDriveResendFragment();
        } else {
            RedirectEngine.forward(Business.DDrive);
        }
    }

    /**
     * Common teardown before leaving this screen: closes the bar and drops the order's
     * carServiceMessage, clears drivers and dialogs, and stops PK and loading messages and the
     * timer.
     */
    private void clear() {
        closeBar(true);
        DriversHelper.clearAllDrivers();
        closeCancelDialog();
        DialogHelper.removeLoadingDialog();
        clearYuying();
        isPlayed = false;
    }

    private void closeCancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * With clearOrder true the bar is also hidden and the order's carServiceMessage is set to
     * null; with false it is only closed, as the PK branch does.
     */
    private void closeBar(boolean clearOrder) {
        if (bar != null) {
            bar.close();
        }
        if (clearOrder) {
            bar.setVisibility(View.INVISIBLE);
            order.carServiceMessage = null;
        }
    }

    /**
     * 设置bar的监听事件
     */
    private void setBarListener() {
        bar.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBar(true);
                TraceLog.addLog("pgxwfr02_ck", extrLog);
            }
        });
        bar.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceLog.addLog("pgxwfr03_ck", extrLog);

            }
        });

    }

    /**
     * Removes only the PK and loading messages, so the counter and query loops keep running.
     */
    private void clearYuying() {
        DialogHelper.removeLoadingDialog();
        handler.removeMessages(MSG_TYPE_PK);
        handler.removeMessages(MSG_TYPE_LOADING);
        LOADING_TIME = 300;
        subStatus = 0;
        if (myTimer != null) {
            myTimer.cancel();
        }
    }

    /**
     * Needs a sendable DDrive order in OrderHelper; order is dereferenced right away.
     */
    private void initData() {
        order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        // Channel 2 orders also start DDriveTcpService with the given action.
        if (order.channel == 2) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), DDriveTcpService.class);
            intent.setAction("com.funcity.taxi.passenger.START_DRIVER_TCP");
            getActivity().startService(intent);
        }
        WaitForArrivelMapHelper.setMapCenterByPointNotZoom(order.getStartLatDouble(), order.getStartLngDouble());
        mWaitingOrderManager = new WaitingOrderAcceptManager(this);
        mCancelManager = new CancelManager();
        restoreCreateTimeFromSp();
        mBiLogOid = "[order_id_g=" + order.getOid() + "]";
        // The isRegistered check prevents a second registration if initData runs again while still
        // registered.
        if (!EventManager.getDefault().isRegistered(this)) {
            EventManager.getDefault().register(this);
        }
        // Clearing pending messages before sending the new ones keeps each loop to one chain;
        // without it a repeat call would double the tick rate.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_UPDATE_WAITING_COUNT);
        handler.sendEmptyMessageDelayed(MSG_QUERY_ORDER_STATE, QUERY_INTERVAL);
    }

    /**
     * Resumes the counter only when the saved oid matches this order. Example: createTime
     * 1,000,000 and now 1,045,500 ms of elapsedRealtime give 45,500 ms, so the counter restarts at
     * 45.
     */
    private void restoreCreateTimeFromSp() {
        KDPreferenceManager kdPreferenceManager = KDPreferenceManager.getInstance();
        OrderCreateTime orderCreateTime = kdPreferenceManager.getKDPreferenceDrive().getOrderCreateTime();
        if (orderCreateTime != null && orderCreateTime.oid == order.oid) {
            //如果订单是当前已下单的订单，则设置已等待时间
            long currentTime = SystemClock.elapsedRealtime();
            long waitTime = currentTime - orderCreateTime.createTime;
            LogUtil.d("morning", "订单开始的时间为===" + waitTime + "!!!" + (int) (waitTime / 1000));
            setStartTime((int) (waitTime / 1000));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WindowUtil.resizeRecursively(mView);
        initData();
        OrderHelper.switchTo(Business.DDrive);
        SwitcherMapHelper.showWaitMapView();
        setTitleBar();
        bar = (DrawerView) mView.findViewById(R.id.car_wait_for_response_info_bar);
        setBarListener();
        setRedirectListener();
        StreamMessageManager.getInstance().cleare();

        if (mIsFromRecovery) {

        }
    }

    /**
     * Switches the map view on every redirect while registered; added in setRedirectListener and
     * removed in onDestroyView.
     */
    private RedirectListener redirectListener = new RedirectListener() {

        @Override
        public void redirecting(Class<? extends SlideFragment> curCls, Class<? extends SlideFragment> bindCls, Index curConfig, Index toConfig) {
            TraceLog.addLog("f_switch_to_didi_wait");
            SwitcherMapHelper.switchOnWaitMapView(curConfig, toConfig);
        }
    };


    private void setRedirectListener() {
        RedirectEngine.addRedirectListener(redirectListener);
    }

    /**
     * Undoes initData and setRedirectListener: removes the redirect listener, unregisters from the
     * event bus, stops all handler loops, cancels the timer and closes the bar.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RedirectEngine.removeRedirectListener(redirectListener);
        EventManager.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (myTimer != null) {
            myTimer.cancel();
        }
        closeBar(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Navigates to the arrival screen, then consumes ACCEPT in OrderStateManager.
     */
    public void onEventMainThread(OrderAcceptedEvent orderAcceptedEvent) {
        redictArrivelFragment();
        OrderStateManager.getInstance().consume(OrderState.ACCEPT);
    }

    /**
     * Same teardown as the accepted path, but posts a common notification and hands navigation to
     * OrderRecoveryManager with -1.
     */
    public void onEventMainThread(OrderRecoveryEvent orderRecoveryEvent) {

        clear();
        SwitcherMapHelper.waitToArrivelMapView();
        ControlPanelHelper.hide();
        SwitcherHelper.hideSwitcher();
        LogUtil.d("ToArrivalFragment");
        CommonNotification.notification();
        OrderRecoveryManager.getInstance().doRecoveryWithOrderState(-1);
    }

    /**
     * Status changes other than ACCEPT trigger an order-detail query for this oid; ACCEPT is
     * ignored here.
     */
    public void onEventMainThread(OrderStatusChangedEvent orderStatusChangedEvent) {
        if (orderStatusChangedEvent.currentStatus != OrderState.ACCEPT) {
            OrderRecoveryManager.getInstance().queryOrderDetail(order.oid);
        }
    }

    /**
     * Posted by the one-second loop once mSecondTime reaches orderWaitTimeout; routes to the
     * resend screen and consumes TIMEOUT.
     */
    public void onEventMainThread(OrderTimeoutEvent timeoutEvent) {
        LogUtil.d("morning", "OrderTimeoutEvent");
        redictFragment();
        //订单状态已经变为超时了，所以消化超时状态
        OrderStateManager.getInstance().consume(OrderState.TIMEOUT);
    }

    /**
     * Success clears the loading dialog and goes home; failure keeps this screen and shows a
     * "取消失败" notice unless the fragment is detached.
     */
    public void onEventMainThread(CancelEvent event) {
        if (event.success) {
            DialogHelper.removeLoadingDialog();
            closeBar(true);
            redictRealtimeFragment();
        } else {
            DialogHelper.removeLoadingDialog();
            if (!initDialog()) {
                return;
            }
            dialog.setTitleContent(null, "取消失败");
            dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
            dialog.setListener(infoListener);
            dialog.show();
        }
    }

    /**
     * Events that are null or have an empty toast are ignored; otherwise the toast text is shown
     * as a loading dialog.
     */
    public void onEventMainThread(AcceptedDriverCountEvent event) {
        if (event != null && !TextUtils.isEmpty(event.toast)) {
            LogUtil.d("morning", "已接单司机数是" + event.num + "toast is ===" + event.toast);
            DialogHelper.loadingDialog(getActivity(), event.toast, false, null);
        }
    }


    /**
     * Seeded by restoreCreateTimeFromSp through setStartTime, advanced once per tick and compared
     * with the timeout.
     */
    private int mSecondTime = 0;//所用时间（秒)

    public void setStartTime(int time) {
        mSecondTime = time;
    }

    /**
     * Converts the seconds with Utils.second2Min into the marker text, so the map label shows the
     * same elapsed time used for the timeout check.
     */
    public void updateWaitingTime() {
        mSecondTime++;
        MarkerController.updatePushDriveTime(String.format(ResourcesHelper.getString(R.string.driver_wait_for_response_map_content), Utils.second2Min(mSecondTime)));
    }


}
