/*
 * Schedules, replaces and cancels broadcast alarms through the system AlarmManager, using
 * BaseApplication's context and request code 0. A PendingIntent is matched by its intent's action,
 * type and component, not by its extras, so the cancel methods receive or rebuild the same intent
 * the setters used. Every setter except setRequest4Trace cancels first, so a new call replaces the
 * earlier alarm. setRequest4Trace starts a five-minute repeat that CommonAlarmReceiver later stops
 * through cancelRequest4Trace.
 */
package com.didi.common.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.didi.common.base.BaseApplication;
import com.didi.common.util.TraceDebugLog;

public class CommonAlarmManager {

    /**
     * 180000 ms is three minutes; waits or periods below this use the RTC clock, which does not
     * wake the device.
     */
    private static final long DEFAULT_TIME = 180000;
	private static final int MINUTE_FIVE = 5 * 60 * 1000;
    public static	CommonAlarmReceiver mReceiver;
	
	/**
	 * Returns early when there is no application context; otherwise cancels the alarm whose intent
	 * matches by action, type and component.
	 */
	public static void cancelAlarm(Intent intent) {
	    if(BaseApplication.getAppContext() == null) {
	    	return;
	    }
	    
		PendingIntent sender = PendingIntent.getBroadcast(BaseApplication.getAppContext(), 0, intent, 2); 
	      
	    if(sender != null) {
	    	AlarmManager am = (AlarmManager)BaseApplication.getAppContext().getSystemService(Context.ALARM_SERVICE); 
	    	 am.cancel(sender); 
	    }
	}
	
	public static void cancelOnceAlarm(String action,String type) {
	    if(BaseApplication.getAppContext() == null) {
	    	return;
	    }
	    Intent intent = new Intent(BaseApplication.getAppContext(), CommonAlarmReceiver.class);
	    intent.setAction(action);
        intent.setType(type);
	    
		PendingIntent sender = PendingIntent.getBroadcast(BaseApplication.getAppContext(), 0, intent, 0); 

	    AlarmManager am = (AlarmManager)BaseApplication.getAppContext().getSystemService(Context.ALARM_SERVICE); 
	    am.cancel(sender); 	
	}
	
	public static void cancelRequest4Trace() {
	    if(BaseApplication.getAppContext() == null) {
	    	return;
	    }
	    
	    Intent intent = new Intent(BaseApplication.getAppContext(), CommonAlarmReceiver.class);
	    intent.setAction(CommonAlarmReceiver.FIVE_MINUTE_POLLING_ACTION);
	    
	    cancelAlarm(intent);
	}
	
	/**
	 * Logs the device brand and model and returns true, so callers branch on their other condition
	 * alone and setRequest4Trace always takes its first branch.
	 */
	private static boolean isAvailAble(){
		TraceDebugLog.debugLog("Build.Brand:" + Build.BRAND + " model:" + Build.MODEL);
		return true;
	}
	
	/**
	 * timeMs is a wall-clock time in milliseconds, not a delay, and this overload always wakes the
	 * device.
	 */
	public static void setOnceAlarm(Intent intent, long timeMs) {
	    cancelAlarm(intent);
	    PendingIntent sender = PendingIntent.getBroadcast(BaseApplication.getAppContext(), 0, intent, 2); 
	      
	    AlarmManager am = (AlarmManager)BaseApplication.getAppContext().getSystemService(Context.ALARM_SERVICE); 
	    am.set(AlarmManager.RTC_WAKEUP, timeMs, sender);
	}
	    

	public static void setOnceAlarm(String action,String type, long timeMs) {
	    cancelOnceAlarm(action,type);
        Intent intent = new Intent(BaseApplication.getAppContext(), CommonAlarmReceiver.class);
        intent.setAction(action);
        intent.setType(type);
		PendingIntent sender = PendingIntent.getBroadcast(BaseApplication.getAppContext(), 0, intent, 0);
		AlarmManager am = (AlarmManager) BaseApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		// Example: timeMs = now + 120000 gives 120000 < 180000, so the non-waking RTC is used; a
		// time already past gives a negative gap and also takes this branch.
		if (timeMs - System.currentTimeMillis() < DEFAULT_TIME && isAvailAble()) {
			am.set(AlarmManager.RTC, timeMs, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, timeMs, sender);
		}
	}

	public static void setRepeatingAlarm(Intent intent, long repeatTime) {
	    cancelAlarm(intent);
	    PendingIntent sender = PendingIntent.getBroadcast(
	            BaseApplication.getAppContext(), 0, intent, 2);
	     
		AlarmManager am = (AlarmManager) BaseApplication
				.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		// E.g. repeatTime 40000 is under 180000, so the first alarm fires at now + 40000 without
		// waking the device; 180000 or more wakes it and fires the first alarm at once.
		if (repeatTime < DEFAULT_TIME && isAvailAble()) {
			TraceDebugLog.debugLog("CommonAlarmManager-One-repeatTime:" + repeatTime);
			am.setRepeating(AlarmManager.RTC,
					System.currentTimeMillis() + repeatTime, repeatTime,
					sender);
		} else {
			TraceDebugLog.debugLog("CommonAlarmManager-Two-repeatTime:" + repeatTime);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					repeatTime, sender);
		}
	}
	
	public static void setRequest4Trace(String dataTime) {
	    if(BaseApplication.getAppContext() == null) {
	    	return;
	    }
	    
	    // No type is set, matching the intent cancelRequest4Trace rebuilds, so that method can
	    // find and cancel this alarm.
	    Intent intent = new Intent(BaseApplication.getAppContext(), CommonAlarmReceiver.class);
	    intent.setAction(CommonAlarmReceiver.FIVE_MINUTE_POLLING_ACTION);
	    
	    PendingIntent sender = PendingIntent.getBroadcast(
	            BaseApplication.getAppContext(), 0, intent, 2);

	     
		AlarmManager am = (AlarmManager) BaseApplication
				.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		if (isAvailAble()) {
			am.setRepeating(AlarmManager.RTC,
					System.currentTimeMillis() + MINUTE_FIVE, MINUTE_FIVE,
					sender);

		} else {
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					MINUTE_FIVE, sender);
		}
	}

}
