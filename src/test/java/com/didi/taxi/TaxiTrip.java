package com.didi.taxi;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.LocationHelper;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.push.PushHelper;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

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

    /** Types the word into the address search the activity started for a result and picks the first place. */
    static void pickPlace(MainActivity main, String word) {
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search.intent)
                .setup();
        SearchActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.input_search_box)).setText(word);
        TestApp.settle(2000);
        ListView list = (ListView) activity.findViewById(R.id.sug_list_view);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TestApp.settle(300);
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(main).receiveResult(search.intent, shadow.getResultCode(), shadow.getResultIntent());
        controller.pause().stop().destroy();
        TestApp.settle(2000);
    }

    /** From the home: the text call, the destination found by the word, the confirm page. */
    static void toConfirm(MainActivity main, String destination) {
        main.findViewById(R.id.bottom_bar_textcall_layout).performClick();
        TestApp.settle(300);
        pickPlace(main, destination);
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

    static TaxiOrder order() {
        return OrderHelper.getSendableByBusiness(Business.Taxi);
    }

    static SlideFragment page() {
        return FragmentMgr.getInstance().getCurrentFragment();
    }

    /** Lets the app run until the condition holds, at most ms of app time. */
    static boolean until(long ms, Callable<Boolean> condition) {
        for (long t = 0; t < ms; t += 500) {
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            TestApp.settle(500);
        }
        return false;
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
        return new JSONObject(post("taxi/p_neworder", "token=" + Preferences.getInstance().getToken()
                + "&lat=39.9087&lng=116.3975&tlat=39.95&tlng=116.45&from_name=西单&to_name=" + to)).getString("oid");
    }

    /** The menu of the home title bar, then its trips: the list of the user's orders. */
    static ListView openTrips(MainActivity main) {
        main.findViewById(R.id.title_bar_btn_left).performClick();
        frames(root(main), 20); // the drawer slides open
        main.findViewById(R.id.my_order_layout).performClick();
        TestApp.settle(3000);
        return (ListView) main.findViewById(R.id.order_list);
    }

    /** Frames of the window, each 20 ms: what drawing them does for scrolls, computeScroll on every view. */
    static void frames(View root, int count) {
        for (int i = 0; i < count; i++) {
            TestApp.settle(20);
            computeScroll(root);
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                computeScroll(group.getChildAt(i));
            }
        }
    }

    /** The first view of the type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view whose text is text, under root; null when none. */
    static TextView text(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View root(MainActivity main) {
        return main.getWindow().getDecorView();
    }

    /** The latest dialog, when it is showing. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The order as the back end tells it to its passenger (p_getorderdetail). */
    static JSONObject detail(String oid) throws Exception {
        return new JSONObject(get("taxi/p_getorderdetail?token=" + Preferences.getInstance().getToken() + "&oid=" + oid));
    }

    static String get(String path) throws Exception {
        return read((HttpURLConnection) new URL(TestApp.backend().baseUrl() + path).openConnection());
    }

    /** A form posted to the back end, as the app or a web page of it would. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.backend().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }
}
