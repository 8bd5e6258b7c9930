package com.didi.taxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.LocationHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.push.PushHelper;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** A signed-in user on the taxi home, calling a taxi the way the user does; the order read back from the back end. */
final class TaxiTrip {

    /** Dispatch steps that never come within a test: the order stays waiting for a driver. */
    static final long NO_DRIVER = 3600 * 1000L;

    private TaxiTrip() {
    }

    /** Signs the phone in, starts the app and waits for the location fix that fills the home's address. */
    static MainActivity home(String phone, long stepMillis) {
        // what the exit of an app that an earlier test of this sandbox started leaves behind
        OrderLooper.stopAllLooper();
        PushHelper.release(); // the push connects again, as this user
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(MainActivity.class, "callFragmentListeners").clear(); // the homes of earlier starts
        TestApp.backend().setStepMillis(stepMillis);
        TestApp.signIn(phone);
        MainActivity main = TestApp.startMain();
        TestApp.settle(8000);
        cityConfig();
        return main;
    }

    /**
     * The home's refresh as the home starts: the config with the city list (voice call allowed,
     * taxi carpool open), then the city of the home's address in it.
     */
    private static void cityConfig() {
        page().doInBack();
        TestApp.settle(2000);
        LocationHelper.updateCity(LocationHelper.getCurrentCity()); // as the next address load of the home
    }

    /** From the home: the text call, the destination found by the word, the confirm page. */
    static void toConfirm(MainActivity main, String destination) {
        main.findViewById(R.id.bottom_bar_textcall_layout).performClick();
        TestApp.settle(300);
        TestApp.pickPlace(main, destination);
    }

    /** Taps the confirm button of the control panel and lets the order go out. */
    static void confirm() {
        ControlPanelHelper.getConfirmText().performClick();
        TestApp.settle(2000);
    }

    /** Home, text call to the destination, confirm: the waiting page of the sent order. */
    static MainActivity call(String phone, String destination, long stepMillis) {
        MainActivity main = home(phone, stepMillis);
        toConfirm(main, destination);
        confirm();
        return main;
    }

    /**
     * Lets the dispatch give the sent order its driver, then holds the dispatch: the driver stops on
     * his way (a change of the step holds the steps already planned, the driver's answer too).
     */
    static void driverOnHisWay() {
        until(60000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return detail(order().getOid()).has("driver");
            }
        });
        TestApp.backend().setStepMillis(NO_DRIVER);
    }

    /**
     * The driver on his way, held until the trip page shows, then driving on at stepMillis: the
     * dispatch steps in real time, and on a loaded machine the app would come to the page after the
     * pushes that only the page listens for (the arrival, the driver's fee).
     */
    static void onTripPage(long stepMillis) {
        driverOnHisWay();
        assertTrue(onPage(60000, TaxiWaitForArrivalFragment.class));
        TestApp.backend().setStepMillis(stepMillis);
    }

    /**
     * The system's alarm service: each alarm of the app that is due by the wall clock (RTC) goes off,
     * its broadcast a copy of the intent as the system parcels it (the Message in it comes anew).
     */
    static void alarms() {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (alarm.type <= AlarmManager.RTC && alarm.operation != null && alarm.triggerAtTime <= System.currentTimeMillis()) {
                Parcel parcel = Parcel.obtain();
                shadowOf(alarm.operation).getSavedIntent().writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                Intent intent = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                manager.cancel(alarm.operation);
                if (alarm.interval > 0) {
                    manager.setRepeating(alarm.type, alarm.triggerAtTime + alarm.interval, alarm.interval, alarm.operation);
                }
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
            }
        }
    }

    static TaxiOrder order() {
        return OrderHelper.getSendableByBusiness(Business.Taxi);
    }

    static SlideFragment page() {
        return FragmentMgr.getInstance().getCurrentFragment();
    }

    /** TestApp.until in steps of half a second: the wait page misses the driver's fee with shorter ones. */
    static boolean until(long ms, Callable<Boolean> condition) {
        return TestApp.until(ms, 500, condition);
    }

    static boolean onPage(long ms, final Class<?> page) {
        return until(ms, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isInstance(page());
            }
        });
    }

    /** An order of the signed-in user from Xidan to the place, sent straight to the back end: its oid. */
    static String orderAtBackEnd(String to) throws Exception {
        return new JSONObject(TestApp.post("taxi/p_neworder", "token=" + Preferences.getInstance().getToken()
                + "&lat=39.9087&lng=116.3975&tlat=39.95&tlng=116.45&from_name=西单&to_name=" + to)).getString("oid");
    }

    /**
     * Another passenger, signed in at the back end with his nickname, orders a taxi willing to share
     * (愿意拼车) through its API, from near the order's start to near its destination: his token and oid.
     */
    static String[] friendOrder(String phone, String nick, String oid) throws Exception {
        JSONObject near = detail(oid);
        String token = TestApp.backend().signIn(phone)[0];
        TestApp.get("common/comm/api/updateprofile?token=" + token + "&nick=" + URLEncoder.encode(nick, "UTF-8"));
        return new String[] {token, new JSONObject(TestApp.post("taxi/p_neworder", "token=" + token + "&trip_type=1&lat="
                + (near.getDouble("flat") + 0.004) + "&lng=" + near.getString("flng") + "&tlat=" + (near.getDouble("tlat") - 0.004)
                + "&tlng=" + near.getString("tlng") + "&from_name=" + URLEncoder.encode("复兴门", "UTF-8") + "&to_name="
                + URLEncoder.encode(near.getString("to_name") + "南口", "UTF-8"))).getString("oid")};
    }

    /** Lets the dispatch step until the order has a trip friend, then holds it: the pair waits as matched. */
    static void matched(final String oid) {
        TestApp.backend().setStepMillis(2000);
        assertTrue("a trip friend", until(60000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return state(oid).has("trip_friend_info");
            }
        }));
        TestApp.backend().setStepMillis(NO_DRIVER);
    }

    /** The menu of the home title bar, then its trips: the list of the user's orders. */
    static ListView openTrips(MainActivity main) {
        TestApp.openMenu(main);
        main.findViewById(R.id.my_order_layout).performClick();
        TestApp.settle(3000);
        return (ListView) main.findViewById(R.id.order_list);
    }

    static View root(MainActivity main) {
        return main.getWindow().getDecorView();
    }

    /** The order's state as the back end answers the waiting page's poll (p_getorderstatus). */
    static JSONObject state(String oid) throws Exception {
        return new JSONObject(TestApp.get("taxi/p_getorderstatus?token=" + Preferences.getInstance().getToken() + "&oid=" + oid));
    }

    /** The order as the back end tells it to its passenger (p_getorderdetail). */
    static JSONObject detail(String oid) throws Exception {
        return new JSONObject(TestApp.get("taxi/p_getorderdetail?token=" + Preferences.getInstance().getToken() + "&oid=" + oid));
    }
}
