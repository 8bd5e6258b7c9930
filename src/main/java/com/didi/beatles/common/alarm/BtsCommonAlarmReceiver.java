/*
 * Turns repeating alarm broadcasts into Handler messages. The intent action selects one of three
 * static handlers and the message what code. A null handler makes that broadcast do nothing.
 * BtsCommonAlarmManager sets and clears the handlers, and the static fields are the only state
 * shared between it and the receiver instances the system creates.
 */
package com.didi.beatles.common.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.didi.beatles.ui.activity.driver.BtsDriverHoldOrderActivity;
import com.didi.beatles.utils.BtsCommonDefine;

/**
 * 计时器
 *
 */
public class BtsCommonAlarmReceiver extends BroadcastReceiver {
    /**
     * 乘客轮询动作，以便和其他动作区分
     */
    public static final String BTS_ACTION_PASSENGER_LUNXUN = "bts.action.passenger.lunxun";
    public static final String BTS_ACTION_ORDER_PAY_STATUS_LUNXUN = "bts.action.order.paystatus.lunxun";

    /**司机端接单倒数 */
    public static final String BTS_ACTION_COUNTDOWN_FOR_GOING ="bts.action.countdown.for_going";
    /**
     * 60 * 1000 = 60,000 ms, one minute between driver countdown ticks.
     */
    public static final long BTS_ACTION_COUNTDOWN_INTERVAL = 60 * 1000;
    /**
     * 乘客动态轮询间隔
     */
    public static final long BTS_ACTION_PASSENGER_COUNTDOWN_FOR_ORDER_STATE_INTERVAL = 15 * 1000;
    
    /**
     * These are static because the receiver instance that gets a broadcast need not be the one
     * whose setters were called; only class-level fields reach every instance.
     */
    private static Handler mHandlerCountdownForGoing = null;
    private static Handler mHandlerForPayStatus;
    private static Handler mHanderForPassenger;    
    @Override
    public void onReceive(Context context, Intent intent) {
        // An action that matches none of the three constants is ignored.
        String action = intent.getAction();
        /*司机倒数*/
        if (BTS_ACTION_COUNTDOWN_FOR_GOING.equals(action))
        {
            if (null != mHandlerCountdownForGoing){
                // The minutes left are read from the "left_minute" extra, default 0 when absent,
                // and sent in arg1.
                int left_minute = intent.getIntExtra("left_minute", 0);
                // Message.obtain(handler) sets the target, so sendMessage delivers to that same
                // handler.
                Message msgPoll = Message.obtain(mHandlerCountdownForGoing);
                msgPoll.what = BtsDriverHoldOrderActivity.MSG_WHAT_COUNT_DOWN_FOR_GOING;
                msgPoll.arg1 = left_minute;

                mHandlerCountdownForGoing.sendMessage(msgPoll);
            }
        }else if(BTS_ACTION_PASSENGER_LUNXUN.equals(action)){
            if(mHanderForPassenger != null){
                Message handlerMsg = Message.obtain(mHanderForPassenger);
                handlerMsg.what = BtsCommonDefine.BTS_PASSENGER_LUNXUN_ORDER_TIME_CODE;
                mHanderForPassenger.sendMessage(handlerMsg);
            }
            
        }else if ( BTS_ACTION_ORDER_PAY_STATUS_LUNXUN.equals( action ) ){
            if (null != mHandlerForPayStatus ) {
                Message handlerMsg = Message.obtain(mHandlerForPayStatus);
                handlerMsg.what = BtsCommonDefine.BTS_ORDER_PAY_STATUS_WHAT;
                mHandlerForPayStatus.sendMessage(handlerMsg);
            }
        }
    }
    
    /**
     * Passing null turns off delivery for the countdown action without cancelling the alarm
     * itself.
     */
    public static void setCountDownHandler(Handler handler) {
        mHandlerCountdownForGoing = handler;
    }
    
    public static void setOrderPayStateHandler(Handler hanler) {
        mHandlerForPayStatus = hanler;
    }
    
    
    public static void setPassengerOrderStateHandler(Handler hanler) {
        mHanderForPassenger = hanler;
    }
}
