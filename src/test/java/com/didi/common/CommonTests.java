package com.didi.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.slidingmenu.DDDrawerLayout;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** What the tests of this part share: the menu, a view by its text, an order placed at the back end. */
final class CommonTests {

    private CommonTests() {
    }

    /** Half a second of wall clock, which the double-tap guard (Utils.isFastDoubleClick) reads, before a guarded tap. */
    static void tapGuard() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Taps the menu button of the home title bar and lets the drawer slide open. */
    static void openMenu(MainActivity activity) {
        tapGuard();
        activity.findViewById(R.id.title_bar_btn_left).performClick();
        DDDrawerLayout drawer = (DDDrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 20; i++) {
            TestApp.settle(50);
            drawer.computeScroll();
        }
    }

    /** The shown text view whose text is text, under root. */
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

    /** A finger's tap on the view: down and up on its middle. */
    static void touch(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The child of the list whose row shows text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static View root(android.app.Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** A taxi order of the signed-in user, placed straight at the back end, then cancelled: its oid. */
    static String cancelledTaxiOrder(String from, String to) throws Exception {
        String token = Preferences.getInstance().getToken();
        JSONObject order = new JSONObject(post("taxi/p_neworder", "token=" + token + "&lat=39.9087&lng=116.3975&tlat=39.95&tlng=116.45"
                + "&from_name=" + URLEncoder.encode(from, "UTF-8") + "&to_name=" + URLEncoder.encode(to, "UTF-8")));
        String oid = order.getString("oid");
        post("taxi/p_cancelorder", "token=" + token + "&oid=" + oid);
        return oid;
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.backend().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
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
