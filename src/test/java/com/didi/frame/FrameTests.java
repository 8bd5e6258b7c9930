package com.didi.frame;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.TestApp;

import com.didi.common.helper.LocationHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.map.MapDragListener;

import com.didi.common.search.SearchActivity;
import com.garvidor.didi.psnger.R;

import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/** The frame tests' steps: the start past the splash, and a finger on a view. */
public final class FrameTests {

    private FrameTests() {
    }

    /**
     * The user leaves the app: the activity is paused, stopped and destroyed and, as when the
     * process ends, what the process held goes too (running order loopers, the order city, the
     * home's first address load, a moved map). Each test of the frame and the map starts so.
     */
    public static void close() {
        MainActivity activity = MainActivity.getActivity();
        if (activity != null && !activity.isDestroyed()) {
            Instrumentation instrumentation = new Instrumentation();
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                dialog.dismiss();
            }
            if (activity.getWindow().getDecorView().isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
            }
        }
        freshProcess();
    }

    /** What a new process of the app starts with, for the statics that the start reads. */
    public static void freshProcess() {
        OrderLooper.stopAllLooper();
        LocationHelper.resetOrderCityId();
        MapFragment.setFirstLoadState(MapFragment.FIRST_LOAD_STATE_DEFAULT);
        MapDragListener.isMoved = false;
        MapDragListener.isLastAdsorb = false;
    }

    /** Moves the finger that is down to the view's centre. */
    static void moveTo(View view) {
        touch(view, MotionEvent.ACTION_MOVE);
    }

    /** Puts a finger down on the view's centre, as the window delivers it. */
    static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
    }

    static void release(View view) {
        touch(view, MotionEvent.ACTION_UP);
    }

    /** A tap on the view's centre through the window. */
    static void tap(View view) {
        press(view);
        release(view);
        TestApp.settle(50);
    }

    /** The shown text view under root whose text is text; null when none. */
    static TextView text(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of the type under root; null when none. */
    static <T extends View> T find(View root, Class<T> type) {
        if (!root.isShown()) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the word into the address search that the activity started and picks the first place. */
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

    /** The latest dialog while it shows, else null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** An answer of the back-end stand-in to a GET of path (under its base url). */
    static JSONObject backendGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.backend().baseUrl() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    private static void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f,
                at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }
}
