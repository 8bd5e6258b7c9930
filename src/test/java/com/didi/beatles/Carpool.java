package com.didi.beatles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.didi.TestApp;
import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.common.config.Preferences;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.push.PushHelper;
import com.didi.frame.switcher.SwitcherHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;

/**
 * The carpool tests' way through the app: the change-IP mode on (as the about page's ten taps turn it
 * on), the signed-in user, the screens the user goes through, and the carpool host as another phone
 * (a driver) or the server sees it.
 */
final class Carpool {

    private static ActivityController<MainActivity> sMain;

    private Carpool() {
    }

    /**
     * The app started by the signed-in user (signed out when phone is null), sent to the background
     * and back (the common config comes then), and started again: its switcher built from the stored
     * config, the location and its address known.
     */
    static MainActivity start(String phone) throws Exception {
        PushHelper.release(); // the app of the test before exited (its push channel went with it)
        TestApp.backend().writeSettings(Environment.getExternalStorageDirectory());
        BtsSharedPrefsMgr.getInstance().putChangeIPFlag("true");
        if (phone != null) {
            TestApp.signIn(phone);
        } else {
            Preferences.getInstance().reset(); // signed out
        }
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.settle(2000);
        first.pause().stop().restart().start().resume();
        TestApp.settle(2000);
        first.pause().stop().destroy();
        return home();
    }

    /** The app started once by the signed-in user, its location and address known. */
    static MainActivity startSignedIn(String phone) throws Exception {
        PushHelper.release(); // the app of the test before exited (its push channel went with it)
        TestApp.backend().writeSettings(Environment.getExternalStorageDirectory());
        BtsSharedPrefsMgr.getInstance().putChangeIPFlag("true");
        TestApp.signIn(phone);
        return home();
    }

    private static MainActivity home() throws Exception {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        sMain = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.settle(3000);
        TestApp.until(20000, () -> LocationHelper.getCurrentAddress() != null && DepartureHelper.getDepart() != null);
        return sMain.get();
    }

    /** A carpool link of a web page (MainActivity.startActivityFromH5) opened: path and order id. */
    static void openLink(String path, String orderId) {
        Uri uri = Uri.parse("didi://page" + path + "?productid=259&orderid=" + orderId);
        sMain.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("extra_data", uri));
        TestApp.settle(1000);
    }

    /** A carpool order that the signed-in user published earlier, from the test location: its id. */
    static String order(String to, double toLat, double toLng) throws Exception {
        return orderOf(Preferences.getInstance().getToken(), to, toLat, toLng);
    }

    /** The same, published by the user of token. */
    static String orderOf(String token, String to, double toLat, double toLng) throws Exception {
        JSONObject o = apiAs(token, "passenger/order/create", "from_name", "北京市(39.9087,116.3975)附近", "from_address", "北京市",
                "from_lat", "39.9087", "from_lng", "116.3975", "from_area_id", "1", "to_name", to, "to_address", to,
                "to_lat", String.valueOf(toLat), "to_lng", String.valueOf(toLng), "to_area_id", "1", "setup_time",
                String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        assertEquals(o.toString(), 0, o.getInt("errno"));
        return o.getString("order_id");
    }

    /**
     * Billing set to paid by the test alone (the pay stand-ins answer unpaid): the server's order is
     * marked paid, as a done payment would mark it.
     */
    static void paid(String orderId) throws Exception {
        TestApp.setOnServer(orderId, "paid", true);
    }

    /** Another phone, signed in with its nickname: its token. */
    static String otherUser(String phone, String nick) throws Exception {
        String token = TestApp.backend().signIn(phone)[0];
        get("common/comm/api/updateprofile", token, "nick", nick, "gender", "1");
        return token;
    }

    /**
     * The carpool tab chosen in the switcher: what its tap calls (a tap can't hit here, the items that
     * the city change rebuilds are never laid out).
     */
    static void openCarpool() {
        SwitcherHelper.switchTo(Business.Beatles);
        TestApp.settle(2000);
    }

    /**
     * A user's tap, a while after the one before (Utils.isFastDoubleClick, which reads the real clock,
     * is told so), then the app runs on for a second.
     */
    static void click(View view) throws Exception {
        assertNotNull(view);
        java.lang.reflect.Field last = com.didi.common.util.Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        view.performClick();
        TestApp.settle(1000);
    }

    /** The activity that from started last, started as the system starts it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.settle(1500);
        return activity;
    }

    /** The result of done, which caller started for a result, handed back to caller. */
    static void back(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        TestApp.settle(1000);
    }

    /** The address that the search page (another part's) hands back for a picked place. */
    static Address place(String name, double lat, double lng) {
        Address a = new Address();
        a.displayName = name;
        a.address = name;
        a.lat = String.valueOf(lat);
        a.lng = String.valueOf(lng);
        a.cityId = "1";
        return a;
    }

    /** A view of the dialog shown last. */
    static View dialogView(int id) {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The shown texts of the activity. */
    static String texts(Activity activity) {
        return TestApp.texts(activity.getWindow().getDecorView()).toString();
    }

    /** An answer of the carpool host to the signed-in user (token), as the server computes it. */
    static JSONObject apiAs(String token, String action, String... params) throws Exception {
        return get("beatles/api/" + action, token, params);
    }

    private static JSONObject get(String path, String token, String... params) throws Exception {
        StringBuilder url = new StringBuilder(path)
                .append("?token=").append(URLEncoder.encode(token, "UTF-8"));
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return new JSONObject(TestApp.get(url.toString()));
    }

    /** The same, for the user signed in on the app. */
    static JSONObject api(String action, String... params) throws Exception {
        return apiAs(Preferences.getInstance().getToken(), action, params);
    }
}
