package com.didi.frame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.didi.TestApp;
import com.didi.common.ui.fragment.SplashFragment;

/** The frame tests' steps: the start past the splash, and a finger on a view. */
final class FrameTests {

    private FrameTests() {
    }

    /** TestApp.startMain, then the splash's time until the home page shows. */
    static MainActivity startHome() {
        MainActivity activity = TestApp.startMain();
        for (int i = 0; i < 40 && (FragmentMgr.getInstance().getCurrentFragment() == null
                || FragmentMgr.getInstance().getCurrentFragment() instanceof SplashFragment); i++) {
            TestApp.settle(100);
        }
        TestApp.settle(300);
        return activity;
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
