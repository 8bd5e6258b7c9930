/*
 * Schedules a repeating alarm whose intent carries the home-back log action, and offers logAppInfo
 * to write one trace line with the foreground state, seconds since start, business, order id and
 * location. start cancels any earlier alarm before it records a new start time, and stop cancels
 * the alarm and clears that time. isTimeOut reports whether thirty minutes have passed since
 * start, or whether logging is not running.
 */
package com.didi.frame.log.helper;

import android.content.Intent;

import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.alarm.CommonAlarmReceiver;
import com.didi.common.base.BaseApplication;
import com.didi.common.helper.LocationHelper;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.business.OrderHelper;

/**
 * 退到后台后的运行日志: while the app is in the background an alarm logs its state every
 * minute, for at most half an hour.
 */
public class HomeBackAppHelper {

    private static final long LOG_INTERVAL = 60 * 1000L;

    private static final long LOG_DURATION = 30 * 60 * 1000L;

    private static Intent mIntent;

    private static long mStartTime;

    public static void start() {
        // Cancelling first means repeated starts leave a single alarm and restart the half hour.
        stop();
        mStartTime = System.currentTimeMillis();
        mIntent = new Intent(BaseApplication.getAppContext(), CommonAlarmReceiver.class);
        mIntent.setAction(CommonAlarmReceiver.HOME_BACK_APP_LOG_ACTION);
        mIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The interval is passed as an int of 60000 milliseconds.
        CommonAlarmManager.setRepeatingAlarm(mIntent, (int) LOG_INTERVAL);
    }

    public static void stop() {
        if (mIntent != null) {
            CommonAlarmManager.cancelAlarm(mIntent);
        }
        mIntent = null;
        // A zero start time makes isTimeOut return true.
        mStartTime = 0;
    }

    /**
     * True when the logging has run its half hour, or was never started.
     */
    public static boolean isTimeOut() {
        return mStartTime == 0 || System.currentTimeMillis() - mStartTime > LOG_DURATION;
    }

    public static void logAppInfo() {
        boolean front = Utils.isAppFront(BaseApplication.getAppContext());
        // Whole seconds since start, e.g. 90500 ms elapsed is logged as 90.
        long seconds = (System.currentTimeMillis() - mStartTime) / 1000;
        TraceLog.addLog("home_back_app", " [front=" + front + "] [seconds=" + seconds + "] [business="
                + OrderHelper.getBusiness() + "] [oid=" + OrderHelper.getOid() + "] [lat="
                + LocationHelper.getCurrentLatitudeString() + "] [lng=" + LocationHelper.getCurrentLongitudeString() + "]");
    }
}
