/*
 * Schedules and cancels one wall-clock alarm that broadcasts a "home_back_process_action" intent
 * to CommonAlarmReceiver. startHomeAlarm builds the intent, keeps it in the static mIntent and
 * hands it to CommonAlarmManager. stopHomeAlarm later cancels with whichever intent the latest
 * start stored, then clears it.
 */
package com.didi.frame.common.helper;

import android.content.Intent;

import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.alarm.CommonAlarmReceiver;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;

public class HomeBackHelper {
private static Intent mIntent;
    /**
     * False when there is no FragmentMgr or it reports any of the four order fragments, so no
     * alarm is set in those states.
     */
    private static boolean isAvalible() {
        FragmentMgr fm = FragmentMgr.getInstance();
        if (fm == null || fm.isWaitForResponseFragment() || fm.isConfirmFragment()
                || fm.isResendFragment() || fm.isWaitForArrivalFragment()) {
            return false;
        }
        return true;
    }

    public static void startHomeAlarm(int delayMillis) {
        if (!isAvalible()) {
            return;
        }
        mIntent = new Intent(MainActivity.getActivity(), CommonAlarmReceiver.class);
        mIntent.setAction("home_back_process_action");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers of an app in the
        // stopped state.
        mIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The fire time is the current wall-clock time plus delayMillis; e.g. 60000 fires one
        // minute from now.
        CommonAlarmManager.setOnceAlarm(mIntent,
                System.currentTimeMillis() + delayMillis);
    }

    public static void stopHomeAlarm() {
        if (mIntent != null) {
            CommonAlarmManager.cancelAlarm(mIntent);
        }
        mIntent = null;
    }
}
