package com.didi;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.common.config.Preferences;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.fragment.SplashFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as it starts itself: the back-end stand-in on free ports, the debug url file that
 * MainActivity.urlDebug reads and the change-IP file (its mode on) pointing at it, then MainActivity
 * with its Application.
 */
public final class TestApp {

    /** The dispatch stand-in's usual step. */
    public static final long STEP_MILLIS = 200;

    private static Backend sBackend;

    private TestApp() {
    }

    public static synchronized Backend backend() {
        if (sBackend == null) {
            try {
                sBackend = Backend.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sBackend.setStepMillis(STEP_MILLIS);
            sBackend.setNewestVersion(System.getProperty("backend.newestVersion"));
        }
        return sBackend;
    }

    /** A returning user: the sign-in that CommonLoginFragment stores, for the phone, before the start. */
    public static void signIn(String phone) {
        String[] tokenAndPid = backend().signIn(phone);
        Preferences.getInstance().setToken(tokenAndPid[0]);
        Preferences.getInstance().setPsngrId(tokenAndPid[1]);
        Preferences.getInstance().setPhone(phone);
    }

    /** WeChat on the phone (the pay checks ask for it); paying stays unpaid. */
    public static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.versionName = "6.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** startMain, then the splash's time until the home page shows. */
    public static MainActivity startMain() {
        MainActivity activity = launch();
        until(4000, () -> FragmentMgr.getInstance().getCurrentFragment() != null
                && !(FragmentMgr.getInstance().getCurrentFragment() instanceof SplashFragment));
        settle(300);
        return activity;
    }

    /** The launcher starts MainActivity; three seconds of the splash pass. */
    public static MainActivity launch() {
        MainActivity activity = open();
        settle(3000);
        return activity;
    }

    /** The launcher starts MainActivity: the splash shows. */
    public static MainActivity open() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        try {
            backend().writeSettings(Environment.getExternalStorageDirectory());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        BtsSharedPrefsMgr.getInstance().putChangeIPFlag("true"); // the change-IP mode on, as the about page's ten taps turn it on
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper for about ms of app time, giving worker threads real time too. */
    public static void settle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 50) {
            looper.idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        looper.idle();
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
            if (text.length() > 0) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs the app until the condition holds; gives up once ms of real time have passed (the back end,
     * its dispatch stand-in and the app's network threads run in real time) and as much app time (the
     * app's own timers). A condition that throws doesn't hold yet; still throwing at the end fails.
     */
    public static boolean until(long ms, Callable<Boolean> condition) {
        return until(ms, 100, condition);
    }

    /** until, with step ms of app time between the checks. */
    public static boolean until(long ms, long step, Callable<Boolean> condition) {
        long realEnd = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(ms);
        long appEnd = SystemClock.uptimeMillis() + ms;
        while (true) {
            Exception failure = null;
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                failure = e;
            }
            if (System.nanoTime() - realEnd > 0 && SystemClock.uptimeMillis() > appEnd) {
                if (failure != null) {
                    throw new AssertionError(failure);
                }
                return false;
            }
            settle(step);
        }
    }

    /** A pause of the user: Utils.isFastDoubleClick takes taps within 500 ms of wall time as one. */
    public static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Taps the menu button of the home title bar and lets the drawer slide open. */
    public static void openMenu(MainActivity main) {
        pause();
        main.findViewById(R.id.title_bar_btn_left).performClick();
        frames(main.getWindow().getDecorView(), 20);
    }

    /** Frames of the window, each 50 ms: what drawing them does for scrolls, computeScroll on every view. */
    public static void frames(View root, int count) {
        for (int i = 0; i < count; i++) {
            settle(50);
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

    /**
     * The address search that from started for a result: the word typed, the first place found taken,
     * handed back to from.
     */
    public static void pickPlace(Activity from, String word) {
        ShadowActivity.IntentForResult search = shadowOf(from).getNextStartedActivityForResult();
        if (search == null) {
            throw new AssertionError("the search opens");
        }
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search.intent)
                .setup();
        SearchActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.input_search_box)).setText(word);
        settle(2000); // the answer to the word, after the history and recommendations shown first
        ListView list = (ListView) activity.findViewById(R.id.sug_list_view);
        if (!until(10000, () -> list.getCount() > list.getHeaderViewsCount())) {
            throw new AssertionError("places found for " + word);
        }
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        settle(300);
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(from).receiveResult(search.intent, shadow.getResultCode(), shadow.getResultIntent());
        controller.pause().stop().destroy();
        settle(2000);
    }

    /** The shown text view under root whose text is text; null when none. */
    public static TextView text(View root, String text) {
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

    /** Clicks the shown text under root, or the view around it that takes the click. */
    public static void click(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError(text + " shown");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A call of the page's script on the app's bridge: the WebView shows it only the @JavascriptInterface methods. */
    public static void jsCall(Activity page, String... args) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("DidiJSBridge");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals("callHandler") && method.getParameterCount() == args.length
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.invoke(bridge, (Object[]) args);
                return;
            }
        }
        throw new AssertionError("the page sees no callHandler of " + args.length + " arguments");
    }

    /** The first view of the type under root; null when none. */
    public static <T extends View> T find(View root, Class<T> type) {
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

    /** A finger down and up on the middle of the view, through its window as a touch comes. */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** A finger's action on the middle of the view, through its window. */
    public static void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f,
                at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's drag through the window from the middle of the view, dy px down (negative: up), in ten moves. */
    public static void drag(View view, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, action, x, y + dy * Math.min(i, 10) / 10, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Whether the view lies below its window, where no finger reaches it. */
    public static boolean belowTheWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] >= view.getRootView().getHeight();
    }

    /** A tap on the map's info window, where the user sees it. */
    public static void tapInfoWindow(Activity activity) {
        ViewGroup map = (ViewGroup) activity.findViewById(R.id.map_view);
        View window = map.getChildAt(map.getChildCount() - 1);
        float x = window.getLeft() + window.getWidth() / 2f;
        float y = window.getTop() + window.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    /** The latest dialog while it shows, else null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the dialog shown last; empty when none shows. */
    public static List<String> dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    /** The text of the latest toast (ToastHelper's view); "" when none. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : String.valueOf(((TextView) toast.getView().findViewById(R.id.common_toast_text)).getText());
    }

    /**
     * Once a driver has the user's newest order of the business, holds him (a step of an hour) until
     * the trip's page shows, then lets the trip go on at stepMillis: the dispatch steps in real time,
     * and on a loaded machine the app would come to the page after the pushes that only the page
     * listens for (the driver's fee, the running fee, the bill).
     */
    public static void holdDriverUntil(String phone, String business, Callable<Boolean> page, long stepMillis) {
        assertTrue("a driver takes the order", until(60000, () -> !backend().lastOrder(phone, business).get("driver").isEmpty()));
        backend().setStepMillis(3600 * 1000L);
        assertTrue("the trip page", until(60000, page));
        backend().setStepMillis(stepMillis);
    }

    /** A field of the server's order set, as time or the billing would set it. */
    public static void setOnServer(String orderId, String field, Object value) throws Exception {
        Object store = field(backend(), "store");
        Object order = ((java.util.Map<?, ?>) field(store, "orders")).get(orderId);
        java.lang.reflect.Field f = order.getClass().getDeclaredField(field);
        f.setAccessible(true);
        synchronized (store) {
            f.set(order, value);
        }
    }

    /** A message of the back end's push service to the user, as the server pushes it. */
    public static void push(String phone, com.didi.frame.protobuffer.PushMessageType type,
            com.squareup.wire.Message msg) throws Exception {
        Object server = field(backend(), "push");
        Method push = server.getClass().getDeclaredMethod("push", String.class, type.getClass(), com.squareup.wire.Message.class);
        push.setAccessible(true);
        push.invoke(server, phone, type, msg);
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The back end's answer to a GET of path (under its base url). */
    public static String get(String path) throws IOException {
        return read((HttpURLConnection) new URL(backend().baseUrl() + path).openConnection());
    }

    /** A form posted to the back end under path, as the app or a web page of it would. */
    public static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws IOException {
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
