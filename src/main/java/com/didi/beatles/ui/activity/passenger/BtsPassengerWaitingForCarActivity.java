/*
 * Screen a passenger sees after placing a ride order while waiting for a driver to accept it. It
 * takes the order either as a serialized object or as an order id from the Intent, shows the
 * order, and then runs three repeating tasks on one Handler: a 30-second order-status poll, a
 * driver-count and remaining-time poll timed by the server, and a 2.5-second ticker that shows
 * queued driver counts. All of them stop once the shared mContinueLooping flag is cleared. The
 * flag is cleared when no driver accepted, when a driver accepted, when loading fails, or when the
 * screen is destroyed. A pushed "order_status" event for the same order triggers an extra one-off
 * refresh.
 */
package com.didi.beatles.ui.activity.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.beatles.database.BtsOrderWaitingTable;
import com.didi.beatles.model.BtsBaseObject;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.model.BtsDriverNumList;
import com.didi.beatles.model.event.BtsOrderEvent;
import com.didi.beatles.model.order.BtsOrderParams;
import com.didi.beatles.model.order.BtsOrderPassenger;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.push.model.BtsPushOrderStatus;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.component.BtsCircleProgressView;
import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.richtextview.RichTextView;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.ViewUtil;
import com.didi.im.db.IMDBDataHelper;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garvidor.didi.psnger.R;

import java.util.LinkedList;
import java.util.Queue;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import com.didi.common.util.TextUtil;

/**
 * 乘客下单后等待车主应答界面
 * 1. 显示费用信息、起终点、出发时间
 * 2. 显示已通知几位车主
 * 3. 倒计时，进度条表示倒计时
 * 4. 顶部显示取消订单的按钮
 */
public class BtsPassengerWaitingForCarActivity extends BtsBaseAc {

    private static final String TAG = "BtsPassengerWaitingForCarActivity";

    /**
     * Inner ring shows elapsed waiting time as a percentage; the outer image spins without end
     * until the countdown reaches zero or the screen is destroyed.
     */
    private BtsCircleProgressView mInsideCircle;
    private ImageView mOutsideCircle;
    private ObjectAnimator mRotateAnim;

    /**
     * 主循环标记，默认true
     */
    private boolean mContinueLooping = true;

    /**
     * Starts as "" so the equals check in orderStatusEvent never meets a null id.
     */
    private String mOrderId = "";
    private TextView mDay;
    private TextView mHour;
    private Button mButton;
    private TextView mFrom;
    private TextView mTo;
    private TextView mFee;
    private TextView che_num_tips;
    private RichTextView mTipsTv2;
    /**
     * Created in onCreate after the views, and only when the Intent parsed. Every delayed poll is
     * posted here, so removeCallbacksAndMessages(null) in onDestroy drops all pending ticks at
     * once.
     */
    private Handler mHandler;
    private TextView time_left_tips;
    private BtsTitleBar mTitleBar;

    /**
     * 无人接单布局
     */
    private View mNoDriverAccept;
    /**
     * 待显示的已通知车主数
     */
    private Queue<Integer> mDriverNumQueue = new LinkedList<Integer>();

    /**
     * 订单实体
     */
    BtsOrderPassenger mOrder;

    private DialogHelper mDialogHelper;

    private View mLoadingLayout;
    private View net_error_layout;

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns false when there is no Intent, or when there is neither an "order" object nor a
     * non-empty "ORDER_UI_PARAM_OID". onCreate then finishes at once. When the order object is
     * present, its order_id is used and the id extra is ignored.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // 优先使用intent中带的订单对象
        mOrder = (BtsOrderPassenger) intent.getSerializableExtra("order");
        if (mOrder != null) {
            mOrderId = mOrder.order_id;
            return true;
        }

        // 否则使用intent中带的订单id
        mOrderId = (String)intent.getCharSequenceExtra("ORDER_UI_PARAM_OID");
        if (TextUtils.isEmpty(mOrderId)) {
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before parsing, so a bad Intent still finishes with a valid content
        // view.
        setContentView(R.layout.bts_passenger_wait_for_car_activity);
        // 传递参数出错
        if (!parseIntent()) {
            finish();
            return;
        }

        initViews();

        mHandler = new Handler();

        // An id-only launch fetches the order first, and loadOrderInfo starts the three polls only
        // after that fetch succeeds. With a full order, the screen fills at once and starts
        // polling.
        if (mOrder == null) {
            // 获取当前订单信息
            loadOrderInfo(mOrderId);
        } else {
            // 已有订单对象，直接显示
            fillUI(mOrder, true);
            loopingOrderInfo();
            loadDriverNumSeq();
            updateDriverNum();
        }

        // 添加 EventBus 监听
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除 EventBus 监听
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Clearing the flag also makes any network callback that arrives after destruction return
        // without touching the views.
        mContinueLooping = false;
        stopRotate();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Throwable th) {
            LogUtil.e(th.getMessage());
        }
    }

    private void resume() {
    }
	
	private boolean locker = true;

    /**
     * Looks up the views and shows the loading layout. The no-driver and network-error layouts
     * start hidden, and the spinner starts right away so it turns while the first load is under
     * way.
     */
    private void initViews() {
        setTitlebar();
        mDay = (TextView) findViewById(R.id.bts_day_textview_1);
        mHour = (TextView) findViewById(R.id.bts_day_textview_2);
        mFrom = (TextView) findViewById(R.id.bts_from_value_textview);
        mTo = (TextView) findViewById(R.id.bts_to_value_textview);
        mFee = (TextView) findViewById(R.id.bts_xingcheng_fee);
        che_num_tips = (TextView) findViewById(R.id.che_num_tips);
        mOutsideCircle = (ImageView) findViewById(R.id.outside_circle);
        mInsideCircle = (BtsCircleProgressView) findViewById(R.id.inside_circle);
        mTipsTv2 = (RichTextView) findViewById(R.id.tips_tv2);
        time_left_tips = (TextView) findViewById(R.id.time_left_tips);
        mNoDriverAccept = findViewById(R.id.no_driver_response_layout);
        mNoDriverAccept.setVisibility(View.GONE);
        mButton = (Button) findViewById(R.id.submit);
        mButton.setOnClickListener(resentOrderListener);
        mLoadingLayout = findViewById(R.id.loadingLayout);
        mLoadingLayout.setVisibility(View.VISIBLE);
        // 连接服务器失败
        net_error_layout = findViewById(R.id.net_error_layout);
        net_error_layout.setVisibility(View.GONE);
        net_error_layout.setOnClickListener(reloadOrderListener);

        startRotate();
    }

    /**
     * 更新ui
     *
     * @param order 订单信息
     * @param isFirstLoad 是否首次加载
     */
    private void fillUI(BtsOrderPassenger order, boolean isFirstLoad) {
        mLoadingLayout.setVisibility(View.GONE);
        // 出发时间
        setSetUpTime(order.text_setup_time);
        // 出发地点
        setTextViewContent(mFrom, order.from_name);
        // 目的地点
        setTextViewContent(mTo, order.to_name);
        // 费用
        if (order.btsPrice != null) {
            setTextViewContent(mFee, order.btsPrice.getTotalPrice());
        }

        // 仅首次加载时设置已通知车主数
        if (isFirstLoad) {
            setCheNum(order.to_driver_num);
        }
        // 显示提示信息
        setTipsMsg(order);
        // 设置倒计时信息
        setTimeLeft(order.left_minutes);
        // 根据status和substatus判断进行跳转
        mOrder = order;
        checkOrderStatus(order.status, order.substatus);
    }

    /**
     * Only two status/substatus pairs lead anywhere. "0"/"1" means no driver answered: it stops
     * polling, switches the title, shows the re-order layout and hides the cancel action. "1"/"0"
     * means a driver accepted: it stops polling, records the chat session, opens the
     * driver-waiting screen and finishes this one. Any other pair, including the waiting state
     * "0"/"0", changes nothing.
     */
    private void checkOrderStatus(String status, String substatus) {
        if ("0".equals(status)) {
            if ("1".equals(substatus)) {
                // 无车主应答
                mTitleBar.setTitle(getResources().getString(R.string.bts_passenger_wait_title2));
                mContinueLooping = false;
                mNoDriverAccept.setVisibility(View.VISIBLE);
                mTitleBar.hideRight();
                Utils.postBtsEvent(new BtsOrderEvent(), "BTS_ORDER_EVENT");
            }

        } else if ("1".equals(status)) {
            if ("0".equals(substatus)) {
                // 车主已接单，进入等待车主界面
                mContinueLooping = false;
                IMDBDataHelper.insertDriverAndPassengerSession(mOrder.session_id, mOrderId, mOrder.nick_name);
                BtsPassengerWaitingForDriverActivity.startActivity(this, mOrderId);
                Utils.postBtsEvent(new BtsOrderEvent(), "BTS_ORDER_EVENT");
                finish();
            }
        }
    }

    // 获得当前订单信息
    private void getOrderInfo() {
        if (!mContinueLooping || isFinishing()) {
            return;
        }
        BtsRequest.getOrderInfoForPassenger(mOrderId, "", new BtsResponseListener<BtsOrderPassenger>() {
            @Override
            public void onFinish(BtsOrderPassenger result) {
                if (!mContinueLooping || isFinishing()) {
                    return;
                }
                if (result.isAvailable()) {
                    fillUI(result, false);
                }
            }
        });
    }

    // 获得当前订单信息
    private void loadOrderInfo(String oid) {
        // Sets the flag back to true so that a retry from the network-error layout can start
        // polling again after an earlier failure.
        mContinueLooping = true;
        mLoadingLayout.setVisibility(View.VISIBLE);
        BtsRequest.getOrderInfoForPassenger(oid, "", new BtsResponseListener<BtsOrderPassenger>() {
            @Override
            public void onFinish(BtsOrderPassenger result) {
                if (!mContinueLooping || isFinishing()) {
                    return;
                }
                mLoadingLayout.setVisibility(View.GONE);
                net_error_layout.setVisibility(View.GONE);
                // On success the polls start from here, not from onCreate. On failure the flag
                // stays false, so no poll runs until the user taps the error layout to retry.
                if (result.isAvailable()) {
                    mOrder = result;
                    fillUI(result, true);
                    loopingOrderInfo();
                    loadDriverNumSeq();
                    updateDriverNum();
                } else {
                    mContinueLooping = false;
                    net_error_layout.setVisibility(View.VISIBLE);
                    ToastHelper.showLongError(result.getFullErrorMsg());
                }
            }
        });
    }

    // 周期更新订单状态
    private void loopingOrderInfo() {
        if (!mContinueLooping || isFinishing()) {
            return;
        }
        BtsRequest.getOrderInfoForPassenger(mOrderId, "", new BtsResponseListener<BtsOrderPassenger>() {
            @Override
            public void onFinish(BtsOrderPassenger result) {
                if (!mContinueLooping || isFinishing()) {
                    return;
                }
                if (result.isAvailable()) {
                    fillUI(result, false);
                    // 如果等待状态中
                    if ("0".equals(result.status) && "0".equals(result.substatus)) {

                        BtsOrderWaitingTable.updateItemStatus(BtsPassengerWaitingForCarActivity.this,
                                result.order_id, 1);
                    } else {
                        BtsOrderWaitingTable.deleteItem(BtsPassengerWaitingForCarActivity.this,
                                result.order_id);
                    }
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loopingOrderInfo();
                    }
                }, 30000L);
            }
        });
    }

    // 循环获取司机数量
    private void loadDriverNumSeq() {
        if (!mContinueLooping || isFinishing()) {
            return;
        }
        BtsRequest.getDriverNumListForPassenger(mOrderId, new BtsResponseListener<BtsDriverNumList>() {
            @Override
            public void onFinish(BtsDriverNumList result) {
                if (!mContinueLooping || isFinishing()) {
                    return;
                }
                if (result.isAvailable()) {
                    if (result.numList != null) {
                        mDriverNumQueue.addAll(result.numList);
                    }
                    // 更新剩余时间
                    setTimeLeft(result.left_time);
                    // 如果到达了0秒设置状态
                    if (result.left_time <= 0) {
                        checkOrderStatus("0", "1");
                    }
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDriverNumSeq();
                    }
                }, result.next_tick * 1000);
            }
        });
    }

    /**
     * Splits at the first "|": "A|B" puts "A" in the day view and "B" in the hour view. Both views
     * are cleared first, so empty input or input without a "|" leaves them blank rather than
     * stale.
     */
    private void setSetUpTime(String time) {
        mDay.setText("");
        mHour.setText("");
        if (TextUtils.isEmpty(time)) {
            return;
        }

        if (time.indexOf("|") == -1) {
            return;
        }
        int index = time.indexOf("|");
        if (index == -1) {
            return;
        }
        String dayText = time.substring(0, index);
        String hourText = time.substring(index + 1, time.length());
        mDay.setText(dayText);
        mHour.setText(hourText);
    }

    /**
     * 设置文字，内容为空时显示0
     */
    private void setTextViewContent(TextView obj, String str) {
        if (obj == null) {
            return;
        }
        // 每个textview均是设置0元
        if (TextUtils.isEmpty(str)) {
            obj.setText("0");
            return;
        }
        obj.setText(str);
    }

    /**
     * Clamps the count to 0..999, so 1200 shows as 999. The braces in the format are kept in the
     * text as written.
     */
    private void setCheNum(final Integer num) {
        Integer temp = num;
        if (temp < 0) {
            temp = 0;
        }
        if (temp > 999) {
            temp = 999;
        }
        che_num_tips.setText(String.format("已通知{%s}位车主", temp));
    }

    /**
     * Lowest remaining time shown so far, with -1 meaning nothing shown yet.
     */
    int last_left = -1;

    /**
     * Lets the countdown only stay or fall. Negative values count as 0. The first value becomes
     * the baseline, and a later larger value is ignored: after 12, a 14 is dropped and a 10 is
     * shown. Both the order poll and the driver-count poll feed this method, so whichever reports
     * less wins.
     */
    private void setTimeLeft(int time) {
        if (time <= 0) {
            time = 0;
        }
        if (last_left == -1) {
            last_left = time;
        }
        if (last_left < time) {
            return;
        }
        last_left = time;
        time_left_tips.setText(time + "");
        updateProgress(time);
    }

    private void setTipsMsg(BtsOrderPassenger info) {
        if (TextUtils.isEmpty(info.wait_op_string2)) {
            mTipsTv2.setText("");
            return;
        }
        mTipsTv2.setText(info.wait_op_string2);
    }

    private void setTitlebar() {
        mTitleBar = (BtsTitleBar) findViewById(R.id.passenger_wait_title_bar);
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
        mTitleBar.setTitle(getResources().getString(R.string.bts_passenger_wait_title3));
        mTitleBar.setRightText(getResources().getString(R.string.bts_passenger_wait_right_text), rightButtonListener);
        ViewUtil.show(mTitleBar);
    }

    private OnClickListener reloadOrderListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            loadOrderInfo(mOrderId);
        }
    };

    private OnClickListener resentOrderListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            TraceLog.addLog("pbp1nfr01_ck");
            // 重新下单
            BtsPassengerBookingActivity.startActivity(BtsPassengerWaitingForCarActivity.this, BtsOrderParams.buildBtsOrderParams(mOrder), BtsCommonDefine.BTS_PASSENGER_OLD_ORDER_FROM_WAIT);
            finish();
        }
    };

    /**
     * One full turn takes 20000 ms at constant speed and repeats from 0 degrees without end.
     */
    private ObjectAnimator getRotateAnimate() {
        mOutsideCircle.clearAnimation();
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(mOutsideCircle, "rotation", 0, 360);
        rotateAnim.setDuration(20000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setRepeatMode(Animation.RESTART);
        return rotateAnim;
    }

    private void startRotate() {
        mRotateAnim = getRotateAnimate();
        mRotateAnim.start();
    }

    /**
     * Safe to call when no animator was created or it already stopped. onDestroy and
     * updateProgress can both reach it.
     */
    private void stopRotate() {
        if (mRotateAnim != null && mRotateAnim.isRunning()) {
            mRotateAnim.cancel();
        }
    }

    /**
     * Highest driver count shown so far. Queued values that are smaller or equal are skipped, so
     * the count never goes down.
     */
    Integer lastNum = 0;

    /**
     * Takes at most one queued value every 2500 ms. An empty queue returns null, and that tick
     * shows nothing. For example, a queue of 3, 2, 5 shows 3, skips 2 and then shows 5.
     */
    private void updateDriverNum() {
        if (!mContinueLooping || isFinishing()) {
            return;
        }
        Integer num = mDriverNumQueue.poll();
        if (num != null && num > lastNum) {
            setCheNum(num);
            lastNum = num;
        }
        // 如果num为null，则认为数据有误，不更新此处数据
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDriverNum();
            }
        }, 2500);
    }

    /**
     * Set to false once the order's offset_time has replaced the default total.
     */
    boolean isFristSet = true;
    // 倒计时总时长（分钟）
    float totalMinute = 30;

    /**
     * Progress is the elapsed share of the total: with totalMinute 30 and time 12, it is 100 * 18
     * / 30 = 60. A result below 1, such as when time equals or exceeds the total, is raised to 1
     * so the ring never looks empty. This needs mOrder to be set, which both first-load paths do
     * before setTimeLeft runs.
     */
    private void updateProgress(int time) {
        if (isFristSet && mOrder.offset_time > 0) {
            totalMinute = mOrder.offset_time;
            isFristSet = false;
        }
        int curProgress = (int) (100.0 * (totalMinute - time) / totalMinute);
        if (curProgress < 1) {
            curProgress = 1;
        }
        mInsideCircle.setProgress(curProgress);
        if (time <= 0) {
            stopRotate();
        }
    }

    /**
     * 右侧的取消按钮listener
     */
    private OnClickListener rightButtonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancelling is offered only while polling is active, so it does nothing after a final
            // state or a failed load.
            if (!mContinueLooping) {
                return;
            }
            showCancelOrderComfirm();
        }
    };

    /**
     * Falls back to a built-in warning when the config gives no cancel text. In this listener,
     * cancel() is the branch that sends the cancel request, and submit() only closes the dialog.
     */
    private void showCancelOrderComfirm() {
        TraceLog.addLog("pbp1wfr01_ck");
        mDialogHelper = new DialogHelper(this);
        String tips = BtsConfig.getInstance().cancelStr;
        if (TextUtil.isEmpty(tips)) {
            tips = "车主已为本次出行做好准备，请与ta联系后再取消哦！";
        }
        mDialogHelper.setTitleContent("", tips);
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        // to 取消
        mDialogHelper.setSubmitBtnText(R.string.bts_order_cancel_button_title_1);
        // to 确定
        mDialogHelper.setCancelBtnText(R.string.bts_order_ok_button_title_1);
        mDialogHelper.setListener(new DialogHelper.DialogHelperListener() {
            @Override
            public void cancel() {
                super.submit();
                DialogHelper.removeLoadingDialog();
                // A fresh loading dialog is shown for the request. The confirm dialog itself is
                // closed right after the request is sent, without waiting for the reply.
                DialogHelper.loadingDialog(BtsPassengerWaitingForCarActivity.this, getString(R.string.bts_order_process), true, null);
                BtsRequest.getCancelOrderForPassenger(mOrderId, new BtsResponseListener<BtsBaseObject>() {
                    @Override
                    public void onFinish(BtsBaseObject result) {
                        DialogHelper.removeLoadingDialog();
                        // On success, the local waiting record is removed and an order event is
                        // posted before the screen closes. On failure the screen stays open and
                        // shows the server's error message.
                        if (result.isAvailable()) {
                            BtsOrderWaitingTable.deleteItem(BtsPassengerWaitingForCarActivity.this, mOrderId);
                            TraceLog.addLog("pbp1wfr02_sw");
                            ToastHelper.showShortInfo(R.string.bts_order_cancel_success);
                            Utils.postBtsEvent(new BtsOrderEvent(), "BTS_ORDER_EVENT");
                            finish();
                        } else {
                            ToastHelper.showLongError(result.getFullErrorMsg());
                        }
                    }
                });
                mDialogHelper.cancel();
            }

            @Override
            public void submit() {
                super.cancel();
                mDialogHelper.cancel();
            }
        });
        mDialogHelper.show();
    }

    private OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            finish();
        }
    };

    /**
     * Does nothing for a null order. It starts the screen for a result with no transition
     * animation, and only prints the stack trace if the launch throws.
     */
    public static void startActivity(Activity base, BtsOrderPassenger mOrder) {
        if (mOrder == null) {
            return;
        }
        try {
            Intent intent = new Intent(base, BtsPassengerWaitingForCarActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("order", mOrder);
            base.startActivityForResult(intent, BtsCommonDefine.BTS_PASSENGER_WAIT_CAR_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty id shows a toast instead of opening the screen. The id-only path then loads the
     * order itself once the screen opens.
     */
    public static void startActivity(Activity base, String oid) {
        if (TextUtils.isEmpty(oid)) {
            ToastHelper.showShortInfo(R.string.bts_order_wait_for_car_start);
            return;
        }
        try {
            Intent intent = new Intent(base, BtsPassengerWaitingForCarActivity.class);
            intent.putExtra("ORDER_UI_PARAM_OID", oid);
            base.startActivityForResult(intent, BtsCommonDefine.BTS_PASSENGER_WAIT_CAR_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to events for this screen's order id. It asks for a fresh copy of the order
     * instead of acting on the event's content, so a status change shows without waiting up to 30
     * s for the poll.
     */
    @Subscriber(tag = "order_status")
    public void orderStatusEvent(BtsPushOrderStatus event) {
        if (isFinishing()) {
            return;
        }
        if (!mOrderId.equals(event.oid)) {
            return;
        }
        getOrderInfo();
    }
}
