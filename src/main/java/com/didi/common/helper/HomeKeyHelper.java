/*
 * Reacts to the Home key, which arrives as a close-system-dialogs broadcast whose reason extra is
 * "homekey". onHomeKeyDown looks at the fragment on top of FragmentMgr. When the current order is
 * a taxi order and one of four taxi fragments is showing, it logs the order status. On any of
 * three wait-for-response screens it plays a reminder sound while the stored home-notice count is
 * below 2. registerHomeReceiver and unregisterHomeReceiver manage a single receiver kept in a
 * static field.
 */
package com.didi.common.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.didi.car.ui.fragment.CarWaitForResponseFragment;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.service.DaemonService;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.flier.ui.fragment.FlierWaitForResponseFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.ui.fragment.TaxiConfirmFragment;
import com.didi.taxi.ui.fragment.TaxiRealtimeFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;

public class HomeKeyHelper {

    /**
     * Set by registerHomeReceiver and cleared only after a successful unregister.
     */
    private static HomeKeyReceiver sHomeKeyReceiver;

    /**
     * Registered for Intent.ACTION_CLOSE_SYSTEM_DIALOGS only; other close reasons, or a missing
     * reason, are ignored.
     */
    public static final class HomeKeyReceiver extends BroadcastReceiver {

        private final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    HomeKeyHelper.onHomeKeyDown(context);
                }
            }
        }
    }

    public static void onHomeKeyDown(Context context) {
        MainActivity mainActivity = MainActivity.getActivity();
        // Nothing is logged or started when there is no MainActivity or the fragment stack is
        // empty.
        if (mainActivity == null) {
            return;
        }
        if (FragmentMgr.getInstance() != null && FragmentMgr.getInstance().peek() == null) {
            return;
        }
        TraceLog.addLog("phome_ck");
        DaemonService.run(BaseApplication.getAppContext());

        // The exact runtime class is compared with equals below, so a subclass of one of the
        // listed fragments does not match.
        Class frClass = ((Object) FragmentMgr.getInstance().peek()).getClass();
        LogUtil.d("----------onHomeKeyDown-----:" + frClass);

        // 记录TAXI的等待服务响应、等待上车、实时
        if (OrderHelper.getSendable() instanceof TaxiOrder) {
            final String _oid = OrderHelper.getSendable().getOid();
            // Read once here, so the TaxiRealtimeFragment branch logs the value
            // Constant.TaxiOrderType had before it is reset to -1 a few lines later.
            final int _orderStatus = Constant.TaxiOrderType;
            if (TaxiWaitForArrivalFragment.class.equals(frClass)) {
                TraceLog.addLogByCustom("pxxorder_st", "[oid=+" + _oid + "][status=" + _orderStatus + "]");
            }
            if (TaxiConfirmFragment.class.equals(frClass)) {
                TraceLog.addLogByCustom("pxxorder_st", "[oid=+" + _oid + "][status=" + _orderStatus + "]");
            }
            if (TaxiRealtimeFragment.class.equals(frClass)) {
                TraceLog.addLogByCustom("pxxorder_st", "[oid=+" + _oid + "][status=" + _orderStatus + "]");
                Constant.TaxiOrderType = -1;
            }
            if (TaxiWaitForResponseFragment.class.equals(frClass)) {
                TraceLog.addLogByCustom("pxxorder_st", "[oid=+" + _oid + "][status=" + _orderStatus + "]");
            }
        }

        if (TaxiWaitForResponseFragment.class.equals(frClass)
                || CarWaitForResponseFragment.class.equals(frClass)
                || FlierWaitForResponseFragment.class.equals(frClass)) {

            // Example: with a stored count of 0 or 1, the sound plays and setHomeNotice is called;
            // at 2 or more nothing happens.
            if (Preferences.getInstance().getHomeNotice() < 2) {
                Preferences.getInstance().setHomeNotice();
                DidiApp.getInstance().playSound(R.raw.call_for_home);
            }
        }
    }

    public static void registerHomeReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Each call creates a new receiver and overwrites the field, so unregisterHomeReceiver can
        // only remove the most recently registered one; call the two in pairs.
        sHomeKeyReceiver = new HomeKeyReceiver();
        context.registerReceiver(sHomeKeyReceiver, intentFilter);
    }

    public static void unregisterHomeReceiver(Context context) {
        if (sHomeKeyReceiver == null) {
            return;
        }
        // If unregistering throws, the exception is printed and the field keeps its value, so a
        // later call tries again.
        try {
            context.unregisterReceiver(sHomeKeyReceiver);
            sHomeKeyReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
