package com.garvidor.didi.psnger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.TestApp;
import com.didi.common.search.SearchActivity;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.push.PushHelper;
import com.didi.frame.switcher.SwitcherHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** What a user does on the screen, for the tests of the part "other". */
public final class Steps {

    private Steps() {
    }

    /** A finger down and up on the middle of the view, through the window as a touch comes. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Taps the switcher's item of the business; while it lies beyond the screen's edge, first taps the
     * shown item next to it, which brings the strip along.
     */
    public static void switchTo(View root, String business) {
        for (int round = 0; round < 5; round++) {
            ViewGroup strip = (ViewGroup) SwitcherHelper.getPanel().findViewById(R.id.switcher_panel_layout_content);
            int target = -1, nearest = -1;
            for (int i = 0; i < strip.getChildCount(); i++) {
                if (TestApp.texts(strip.getChildAt(i)).contains(business)) {
                    target = i;
                }
            }
            for (int i = 0; i < strip.getChildCount(); i++) {
                if (onScreen(strip.getChildAt(i), root) && (nearest < 0 || Math.abs(i - target) < Math.abs(nearest - target))) {
                    nearest = i;
                }
            }
            tap(strip.getChildAt(nearest));
            TestApp.settle(2000);
            if (nearest == target) {
                return;
            }
        }
    }

    private static boolean onScreen(View view, View root) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= root.getWidth();
    }

    /** Clicks the shown text under root, or the view around it that takes the click. */
    public static void click(View root, String text) {
        View view = text(root, text);
        assertTrue(text + " shown", view != null);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown text view under root whose text is text, or null. */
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

    /** The first view of the type under root, or null. */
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

    /**
     * The app starts with the user signed in, as a new process would: no order of an earlier test still
     * asks for its state and no push connection of its user stays. The next location fix finds the home
     * shown, and its address list comes.
     */
    public static MainActivity start(String phone) {
        OrderLooper.stopAllLooper();
        PushHelper.release();
        TestApp.signIn(phone);
        MainActivity main = TestApp.startMain();
        TestApp.settle(10000);
        return main;
    }

    /** What a test leaves: the app's pending steps done, no order asking for its state, none to send. */
    public static void leave() {
        TestApp.settle(1000);
        OrderLooper.stopAllLooper();
        OrderHelper.resetSendable();
    }

    /** A signed-in user calls a taxi from the home: destination search, confirm; until a driver takes it. */
    public static MainActivity callTaxi(String phone, String destination) {
        MainActivity main = start(phone);
        search(main, main.findViewById(R.id.bottom_bar_textcall_layout), destination);
        TestApp.settle(2000);
        ControlPanelHelper.getConfirmText().performClick();
        assertTrue("a driver takes the order", await(() -> FragmentMgr.getInstance().isTaxiWaitForArrivalFragment(), 60000));
        return main;
    }

    /** Taps the field that opens the address search, types the word there and takes the first place. */
    public static void search(Activity from, View field, String word) {
        field.performClick();
        TestApp.settle(500);
        ShadowActivity.IntentForResult search = shadowOf(from).getNextStartedActivityForResult();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search.intent).setup();
        ((EditText) controller.get().findViewById(R.id.input_search_box)).setText(word);
        TestApp.settle(2000);
        ListView list = (ListView) controller.get().findViewById(R.id.sug_list_view);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TestApp.settle(500);
        shadowOf(from).receiveResult(search.intent, shadowOf(controller.get()).getResultCode(),
                shadowOf(controller.get()).getResultIntent());
        controller.pause().stop().destroy();
        TestApp.settle(1000);
    }

    /** Lets the app run until the condition holds, for at most about ms of app time; whether it holds. */
    public static boolean await(BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 200) {
            TestApp.settle(200);
        }
        return condition.getAsBoolean();
    }

    /** The text of the latest toast (ToastHelper's view), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : String.valueOf(((TextView) toast.getView().findViewById(R.id.common_toast_text)).getText());
    }

    /** A pause of the user: Utils.isFastDoubleClick takes taps within 500 ms of wall time as one. */
    public static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
