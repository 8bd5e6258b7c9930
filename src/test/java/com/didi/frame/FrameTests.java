package com.didi.frame;

import android.app.Dialog;
import android.app.Instrumentation;
import android.view.MotionEvent;
import android.view.View;

import com.didi.TestApp;
import com.didi.common.helper.LocationHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.didi.map.MapDragListener;

import org.robolectric.shadows.ShadowDialog;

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
        TestApp.touch(view, MotionEvent.ACTION_MOVE);
    }

    /** Puts a finger down on the view's centre, as the window delivers it. */
    static void press(View view) {
        TestApp.touch(view, MotionEvent.ACTION_DOWN);
    }

    static void release(View view) {
        TestApp.touch(view, MotionEvent.ACTION_UP);
    }

    /** A tap on the view's centre through the window. */
    static void tap(View view) {
        TestApp.tap(view);
        TestApp.settle(50);
    }
}
