/*
 * Starts and stops three repeating alarms aimed at BtsCommonAlarmReceiver, told apart by their
 * intent action. A start method stores the caller's Handler in the receiver's static field for
 * that action, then schedules the alarm through CommonAlarmManager. The matching stop method
 * clears that field and cancels the alarm built from the same class and action. Because the
 * handlers are static, starting the same kind again replaces the earlier handler.
 */
package com.didi.beatles.common.alarm;

import android.content.Intent;
import android.os.Handler;

import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.base.DidiApp;

public class BtsCommonAlarmManager {

    /**
     * 开启乘客端轮询计时器
     *
     * @param handler
     * @param time
     */
    public static void startPassengerAlarm(Handler handler, long time) {
        // A null handler returns before anything is scheduled; time is passed through unchanged as
        // the repeat period.
        if (handler == null) {
            return;
        }
        Intent intent = new Intent(DidiApp.getAppContext(), BtsCommonAlarmReceiver.class);
        intent.setAction(BtsCommonAlarmReceiver.BTS_ACTION_PASSENGER_LUNXUN);
        BtsCommonAlarmReceiver.setPassengerOrderStateHandler(handler);
        CommonAlarmManager.setRepeatingAlarm(intent, time);
      
    }

    public static void startDriverAlarm(Handler handler ) {
        Intent intent = new Intent(DidiApp.getAppContext(), BtsCommonAlarmReceiver.class);
        intent.setAction(BtsCommonAlarmReceiver.BTS_ACTION_COUNTDOWN_FOR_GOING);
        BtsCommonAlarmReceiver.setCountDownHandler(handler);
        // The driver alarm always uses BTS_ACTION_COUNTDOWN_INTERVAL, 60 * 1000 = 60,000 ms.
        CommonAlarmManager.setRepeatingAlarm(intent, BtsCommonAlarmReceiver.BTS_ACTION_COUNTDOWN_INTERVAL);
    }
    
    public static void startOrderPayStatusAlarm(Handler handler , long period ){
        if ( handler == null ) {
            return;
        }
        Intent intent = new Intent(DidiApp.getAppContext(), BtsCommonAlarmReceiver.class);
        intent.setAction(BtsCommonAlarmReceiver.BTS_ACTION_ORDER_PAY_STATUS_LUNXUN);
        BtsCommonAlarmReceiver.setOrderPayStateHandler(handler);
        CommonAlarmManager.setRepeatingAlarm(intent, period);
    }
    
    /**
     * 停止乘客端轮询计时器
     */
    public static void stopPassengerAlarm() {
        Intent intent = new Intent(DidiApp.getAppContext(), BtsCommonAlarmReceiver.class);
        intent.setAction(BtsCommonAlarmReceiver.BTS_ACTION_PASSENGER_LUNXUN);
        // The handler is cleared before the alarm is cancelled, so a broadcast that arrives in
        // between finds null and is dropped.
        BtsCommonAlarmReceiver.setPassengerOrderStateHandler(null);
        CommonAlarmManager.cancelAlarm(intent);
    }
    
    public static void stopDriverAlarm() {
        Intent intent = new Intent(DidiApp.getAppContext(), BtsCommonAlarmReceiver.class);
        intent.setAction(BtsCommonAlarmReceiver.BTS_ACTION_COUNTDOWN_FOR_GOING);
        BtsCommonAlarmReceiver.setCountDownHandler(null);
        CommonAlarmManager.cancelAlarm(intent);
    }
    
    public static void stopOrderPayStatusAlarm() {
        
        Intent intent = new Intent(DidiApp.getAppContext(), BtsCommonAlarmReceiver.class);
        intent.setAction(BtsCommonAlarmReceiver.BTS_ACTION_ORDER_PAY_STATUS_LUNXUN);
        BtsCommonAlarmReceiver.setOrderPayStateHandler(null);
        
        CommonAlarmManager.cancelAlarm(intent);
    }
}
