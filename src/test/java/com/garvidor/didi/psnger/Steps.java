package com.garvidor.didi.psnger;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.didi.TestApp;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.push.PushHelper;
import com.didi.frame.switcher.SwitcherHelper;

/** What a user does on the screen, for the tests of the part "other". */
public final class Steps {

    private Steps() {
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
            TestApp.tap(strip.getChildAt(nearest));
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

    /**
     * A signed-in user calls a taxi from the home: destination search, confirm; until a driver takes
     * it and the trip page shows (TestApp.holdDriverUntil). The dispatch steps stepMillis apart.
     */
    public static MainActivity callTaxi(String phone, String destination, long stepMillis) {
        TestApp.backend().setStepMillis(stepMillis);
        MainActivity main = start(phone);
        search(main, main.findViewById(R.id.bottom_bar_textcall_layout), destination);
        TestApp.settle(2000);
        ControlPanelHelper.getConfirmText().performClick();
        TestApp.holdDriverUntil(phone, "taxi", () -> FragmentMgr.getInstance().isTaxiWaitForArrivalFragment(), stepMillis);
        return main;
    }

    /** Taps the field that opens the address search, types the word there and takes the first place. */
    public static void search(Activity from, View field, String word) {
        field.performClick();
        TestApp.settle(500);
        TestApp.pickPlace(from, word);
    }
}
