/*
 * Implements a press-twice-to-exit flow and the shutdown that follows it. checkExit shows a tip
 * and opens a 3-second window on the first call, and a second call inside that window runs exit.
 * exit saves logs, the current location and a preference flag, then calls doExit from the
 * preference commit callback. doExit stops tracing, services, location, UUID watching and push,
 * finishes MainActivity if there is one, and kills the process. The window flag is static state
 * that setExitBackPressed sets and mExitRunnable clears on the UI thread handler.
 */
package com.didi.common.helper;

import com.ddtaxi.common.tracesdk.TraceManager;
import com.didi.async.task.ActivityController;
import com.didi.beatles.push.BtsPushController;
import com.didi.common.config.Preferences;
import com.didi.common.config.preference.PreferenceEditorProxy;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.service.DaemonService;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.frame.MainActivity;
import com.didi.frame.push.PushHelper;
import com.didi.game.download.DownloadService;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.psnger.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExitHelper {
    /**
     * True only during the window after a first back press; checkExit reads it to choose between
     * showing the tip and exiting.
     */
    private static boolean isExitBackPressed = false;
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Closes the window. It is posted with a 3000 ms delay, so a second press more than 3 s after
     * the first shows the tip again.
     */
    private static Runnable mExitRunnable = new Runnable() {
        @Override
        public void run() {
            isExitBackPressed = false;
        }
    };

    public static void checkExit() {
        if (!isExitBackPressed()) {
            UiHelper.showTip(R.string.exit_tip);
            setExitBackPressed();
        } else {
            exit();
        }
    }

    /**
     * Runs doExit on the single scheduler thread after the given number of seconds.
     */
    private static void delayExit(final int second) {
        scheduler.schedule(new Runnable() {

            @Override
            public void run() {
                LogUtil.d("--------------delayExit--------");
                doExit();
            }
        }, second, TimeUnit.SECONDS);
    }

    public static void doExit() {
        ActivityController.getInstance().clearActivity();
        MainActivity mainActivity = MainActivity.getActivity();
        if (mainActivity != null) {
            TraceManager.getInstance(mainActivity).stopTrace();
            DownloadService.stop(mainActivity);
            DaemonService.stop(mainActivity);
            mainActivity.unregisterReceiver();
            mainActivity.moveTaskToBack(true);
            mainActivity.finish();
        }
        LocationController.getInstance().stopLocation();
        SUUIDHelper.stopUUIDWatching();
        BtsPushController.unRegiseterBtsPush();
        PushHelper.release();
        // Killing the process comes last so that every cleanup call above has run first.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public static void exit() {
        VoucherHelper.setVoucherRedPointToNative(2);
        TraceNetLog.log("--------------delay exit---------");
        TraceNetLog.saveLog();
        TraceLog.saveLog();
        LocationHelper.saveCurrentPoint();
        Preferences.getInstance().setTopicOpen(false);
        // doExit runs from the commit callback, so the process is killed only after the pending
        // preference writes, including the topic flag set above, have been committed.
        PreferenceEditorProxy.getInstance().commitImmediately(new PreferenceEditorProxy.PerferenceListener() {
            @Override
            public void onCommit() {
                LogUtil.d("--------------delay exit---------");
                doExit();
            }
        });
    }

    public static boolean isExitBackPressed() {
        return isExitBackPressed;
    }

    public static void setExitBackPressed() {
        isExitBackPressed = true;
        // Removing first leaves only one pending runnable, so each call restarts the full 3-second
        // window instead of letting an earlier post end it early.
        UiThreadHandler.removeCallbacks(mExitRunnable);
        UiThreadHandler.postDelayed(mExitRunnable, 3000L);
    }

}
