package com.didi.ddrive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.didi.TestApp;
import com.didi.common.ui.fragment.SplashFragment;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.preferences.KDPreferenceDrive;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.map.MapController;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.URLEncoder;

/** The designated-driver steps the user takes from the home screen, for the tests of this part. */
final class DDriveFlow {

    private DDriveFlow() {
    }

    private static ActivityController<MainActivity> sApp;

    /**
     * A signed-in user on the home screen, after the first location fix told the city's businesses.
     * As TestApp.startMain, keeping the activity to end it in leave().
     */
    static MainActivity home(String phone) {
        DriveAccountManager.getInstance().clear(); // a new install: no drive account yet
        TestApp.signIn(phone);
        return start();
    }

    /** The app starts (again, after leave(), with the accounts it kept). */
    static MainActivity start() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        try {
            TestApp.backend().writeSettings(Environment.getExternalStorageDirectory());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sApp = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.until(20000, () -> SwitcherHelper.getPanel().getItemIndex(Business.DDrive) >= 0
                && FragmentMgr.getInstance().getCurrentFragment() != null
                && !(FragmentMgr.getInstance().getCurrentFragment() instanceof SplashFragment));
        return sApp.get();
    }

    /**
     * The user leaves the app: its pages end and stop listening, and the map's markers go with the
     * process that the app ends on exit; the dispatch steps as usual.
     */
    static void leave() {
        if (sApp != null) {
            sApp.pause().stop().destroy();
            sApp = null;
            MapController.resetMap();
            TestApp.settle(100);
        }
        TestApp.backend().setStepMillis(TestApp.STEP_MILLIS);
    }

    /** Taps the designated driver in the switcher. */
    static void switchToDDrive() {
        SwitcherHelper.getPanel().switchTo(SwitcherHelper.getPanel().getItemIndex(Business.DDrive));
        TestApp.until(3000, () -> FragmentMgr.getInstance().isDDriveRealtimeFragment());
    }

    /** From the designated-driver home: taps the bottom bar and picks the airport on the search screen. */
    static void toConfirm(MainActivity activity) {
        current().findViewById(R.id.bottom_bar_ddriver_layout).performClick();
        TestApp.settle(300);
        Intent search = shadowOf(activity).getNextStartedActivity();
        Address airport = new Address();
        airport.setName("首都机场");
        airport.displayName = "首都机场";
        airport.setAddress("顺义区机场路");
        airport.lat = "40.0799";
        airport.lng = "116.6031";
        LocationHelper.setEndAddress(airport); // what the search screen does with the picked place
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent());
        TestApp.settle(1000);
    }

    /** On the confirm page: the first tap signs the drive account in, the second sends the order. */
    static void send() {
        if (!DriveAccountManager.getInstance().isLogin()) {
            current().findViewById(R.id.confirm).performClick();
            TestApp.until(3000, () -> DriveAccountManager.getInstance().isLogin());
        }
        current().findViewById(R.id.confirm).performClick();
        TestApp.settle(1000);
    }

    /**
     * Holds the order once the back end tells the state: the dispatch stand-in's next step is an hour
     * away until the step is set short again. The order must have been sent with short steps.
     */
    static void holdAt(final int state) {
        final long oid = ((DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive)).oid;
        TestApp.until(30000, () -> ask("orderState", "oid", String.valueOf(oid)).getInt("state") == state);
        TestApp.backend().setStepMillis(3600000);
    }

    /** Sends the airport trip with short steps and holds it at the back end's state, on the order's page. */
    static MainActivity sendAndHoldAt(String phone, int state) {
        MainActivity activity = home(phone);
        switchToDDrive();
        toConfirm(activity);
        TestApp.backend().setStepMillis(300);
        send();
        holdAt(state);
        assertTrue(TestApp.until(20000, () -> FragmentMgr.getInstance().isDDriveWaitForArrivalFragment()));
        return activity;
    }

    static View current() {
        return FragmentMgr.getInstance().getCurrentFragment().getView();
    }

    /** Taps a button of the dialog shown last. */
    static void clickDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        TestApp.settle(500);
    }

    /** The data of the back end's designated-driver action for the signed-in drive account. */
    static JSONObject ask(String action, String... keysAndValues) throws Exception {
        KDPreferenceDrive.User user = DriveAccountManager.getInstance().getUser();
        StringBuilder body = new StringBuilder(user == null ? "" : "pid=" + user.pid + "&token=" + user.token);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        JSONObject answer = new JSONObject(TestApp.post("ddrive/" + action, body.toString()));
        return answer.optJSONObject("data") == null ? answer : answer.getJSONObject("data");
    }
}
