package com.didi.car;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.didi.TestApp;
import com.didi.car.ui.activity.CarEstimatePriceActivity;
import com.didi.common.helper.LocationHelper;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.switcher.SwitcherPanel;
import com.garvidor.didi.psnger.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** The user's steps through the premium car and express screens, for the tests of this package. */
final class CarSteps {

    private CarSteps() {
    }

    /** Signs in, starts the app and waits until the map knows the city of the test location. */
    static MainActivity start(String phone) {
        TestApp.signIn(phone);
        MainActivity activity = TestApp.startMain();
        assertTrue("the city is known", until(20000, () -> !LocationHelper.getCurrentCity().isEmpty()));
        return activity;
    }

    /**
     * The user leaves the app: the main page is paused, stopped and destroyed, so that the app
     * lets go of its pages, loopers and push listeners (its exit) before the next test starts it;
     * the dispatch steps as usual again.
     */
    static void quit(MainActivity main) {
        if (main == null) {
            TestApp.backend().setStepMillis(TestApp.STEP_MILLIS);
            return;
        }
        Instrumentation instrumentation = new Instrumentation();
        main.finish();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnDestroy(main);
        TestApp.settle(500);
        OrderLooper.stopAllLooper(); // the process that the exit ends takes its order's looper along
        TestApp.backend().setStepMillis(TestApp.STEP_MILLIS);
    }

    /** Taps the switcher item that shows the text. */
    static void switchTo(String text) {
        SwitcherPanel panel = SwitcherHelper.getPanel();
        ViewGroup content = (ViewGroup) panel.findViewById(R.id.switcher_panel_layout_content);
        View item = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (TestApp.texts(content.getChildAt(i)).contains(text)) {
                item = content.getChildAt(i);
            }
        }
        assertNotNull(text + " in the switcher", item);
        float x = content.getLeft() + item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.settle(2000);
    }

    /** Opens the search from the home's destination field, types the word and takes the first place. */
    static void chooseDestination(MainActivity main, int field, String word) {
        main.findViewById(field).performClick();
        TestApp.settle(300);
        TestApp.pickPlace(main, word);
    }

    /**
     * From the home: switch to the business, choose a destination, confirm with the car model
     * that the estimate chose (舒适型, its c_default); returns the oid of the sent order.
     */
    static String sendRealtimeOrder(MainActivity main, String business, String word) {
        switchTo(business);
        int field = R.id.bottom_bar_car_layout;
        for (int id : new int[] {R.id.bottom_bar_flier_layout, R.id.bottom_bar_textcall_layout}) {
            field = main.findViewById(id).isShown() ? id : field;
        }
        chooseDestination(main, field, word);
        assertTrue("the estimate", until(10000, () -> TestApp.text(main.findViewById(R.id.control_panel), "舒适型") != null));
        TestApp.tap(main.findViewById(R.id.confirm));
        assertTrue(page(), until(10000, () -> page().contains("WaitFor"))); // the express waits on a page of its own
        return com.didi.frame.business.OrderHelper.getOid();
    }

    /**
     * The trip of the order sent while the dispatch held (a step of an hour): a driver takes it at
     * stepMillis and is held until the arrival page shows (TestApp.holdDriverUntil).
     */
    static void onArrivalPage(String phone, String business, long stepMillis) {
        TestApp.backend().setStepMillis(stepMillis);
        TestApp.holdDriverUntil(phone, business, () -> page().equals("CarWaitForArrivalFragment"), stepMillis);
    }

    /** Runs ms of app time at once (timers and loopers), without waiting for anything real. */
    static void fastForward(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 1000) {
            looper.idleFor(1000, TimeUnit.MILLISECONDS);
        }
    }

    /** The menu's 我的行程, then the trip whose row shows the text: its page opens. */
    static void openTrip(MainActivity main, String text) {
        TestApp.openMenu(main);
        main.findViewById(R.id.my_order_layout).performClick();
        TestApp.frames(main.getWindow().getDecorView(), 20); // the menu slides shut
        View trips = main.findViewById(R.id.order_list);
        assertTrue("the trips", until(10000, () -> TestApp.text(trips, text) != null));
        View row = TestApp.text(trips, text);
        while (row.getParent() != trips) {
            row = (View) row.getParent();
        }
        TestApp.pause();
        TestApp.tap(row);
        assertTrue(page(), until(20000, () -> page().equals("CarWaitForArrivalFragment")));
    }

    /** Taps the button of the dialog on top that shows the text. */
    static void tapDialog(String text) {
        TestApp.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** A finger on the 计价规则 row of a fee page (the fee so far, the bill): the url of the price rules page it opens. */
    static String tapPriceRules(Activity page) {
        TestApp.tap(page.findViewById(R.id.cost_detail_price_instruction_layout));
        TestApp.settle(300);
        return ((WebViewModel) started(WebActivity.class).getSerializableExtra("data_model")).url;
    }

    /** The estimate page's web view: the back end's answer to the url it loads (which must be the back end's). */
    static String estimateWebPage(CarEstimatePriceActivity page) throws Exception {
        String url = shadowOf((WebView) page.findViewById(R.id.car_estimate_webview)).getLastLoadedUrl();
        assertTrue(url, url != null && url.startsWith(TestApp.backend().baseUrl()));
        return TestApp.get(url.substring(TestApp.backend().baseUrl().length()));
    }

    /** The last activity of the class that the app started since the previous look, or null. */
    static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /**
     * Settles ms of app time, drawing the pages every 50 ms as frames do (view animations run on
     * draws; the map is left out).
     */
    static void frames(Activity activity, long ms) {
        View pages = activity.findViewById(R.id.other_frame);
        View root = pages != null ? pages : activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 50) {
            TestApp.settle(50);
            root.draw(canvas);
        }
    }

    static List<String> screen(Activity activity) {
        return TestApp.texts(activity.getWindow().getDecorView());
    }

    static String page() {
        return FragmentMgr.getInstance().getCurrentFragment().getClass().getSimpleName();
    }

    /**
     * Settles until the condition holds, at most ms of real time: the back end, its dispatch
     * stand-in and the app's network threads run in real time.
     */
    static boolean until(long ms, BooleanSupplier condition) {
        long end = realMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (realMillis() > end) {
                return false;
            }
            frames(MainActivity.getActivity(), 100);
        }
        return true;
    }

    /** The wall clock (System.currentTimeMillis tells the app's clock under Robolectric). */
    static long realMillis() {
        return Instant.now().toEpochMilli();
    }

    static boolean waitForText(final Activity activity, final String text, long ms) {
        return until(ms, () -> screen(activity).toString().contains(text));
    }

    /** Settles until a page whose name starts with the prefix shows. */
    static boolean waitFor(final String page, long ms) {
        return until(ms, () -> page().startsWith(page));
    }

    /** The order as the back end tells the signed-in user (pGetOrderDetail). */
    static JSONObject orderAtBackend(String oid, String token) throws Exception {
        return new JSONObject(TestApp.get("car/passenger/pGetOrderDetail?oid=" + oid + "&token=" + token));
    }
}
