/*
 * Gives static access to the realtime call view that last registered, and keeps the countdown
 * settings in static fields so a view that registers later still gets them. Registration pushes
 * the stored settings into the view, and the timer setters both store new values and pass them to
 * any current view. Without a view the getters return defaults (None, null, 0 or the stored order
 * style) and the bar setters do nothing.
 */
package com.didi.frame.realtime;

import com.didi.common.config.Preferences;
import com.didi.frame.business.BreifDestination;

/**
 * 首页叫车视图工具: works on the realtime call view that is on screen.
 */
public class RealTimeCallViewHelper {

    /**
     * Set by the view when built and when attached; cleared only when that same view detaches.
     */
    private static RealTimeCallView sView;

    /**
     * Same defaults as the view's own fields: a 15-second recording with one-second ticks and no
     * notices.
     */
    private static long sTimerMillis = 15 * 1000L;
    private static long sTimerInterval = 1000L;
    private static long sFirstNoticeSecond = -1;
    private static long sSecondNoticeSecond = -1;

    static void setRealTimeCallView(RealTimeCallView view) {
        sView = view;
        // Applying the stored values here lets settings made before any view existed reach it.
        view.setTimerDown(sTimerMillis, sTimerInterval);
        view.setVoiceNoticeChangeTime(sFirstNoticeSecond, sSecondNoticeSecond);
    }

    static void removeRealTimeCallView(RealTimeCallView view) {
        // Compares by identity, so an older view detaching after a newer one registered leaves the
        // newer one in place.
        if (sView == view) {
            sView = null;
        }
    }

    private static BottomBar getBottomBar() {
        return sView == null ? null : sView.getBottomBar();
    }

    public static BreifDestination getBreifDestination() {
        if (sView == null) {
            return BreifDestination.None;
        }
        return sView.getBreifDestination();
    }

    public static String getVoicePath() {
        return sView == null ? null : sView.getVoicePath();
    }

    /**
     * 录音时长(秒)
     */
    public static long getCallTime() {
        return sView == null ? 0 : sView.getCallTime();
    }

    /**
     * 当前的叫车方式 (BottomBar channel type), the stored order style without a view
     */
    public static int getBottomStyle() {
        BottomBar bar = getBottomBar();
        if (bar == null) {
            // Without a view the order style saved in Preferences stands in for the bar's style.
            return Preferences.getInstance().getCreateOrderStyle();
        }
        return bar.getStyle();
    }

    /**
     * 设置叫车方式, shown the next time the taxi bar is drawn
     */
    public static void setBottomStyle(int style) {
        BottomBar bar = getBottomBar();
        if (bar != null) {
            bar.setStyle(style);
        }
    }

    /**
     * 设置叫车方式并刷新出租车底部栏
     */
    public static void resetBottomStyle(int style) {
        BottomBar bar = getBottomBar();
        if (bar == null) {
            return;
        }
        // The style is set before changeToTaxi so the redrawn taxi bar shows it.
        bar.setStyle(style);
        bar.changeToTaxi();
    }

    public static void checkBottomBarToCar() {
        BottomBar bar = getBottomBar();
        if (bar != null) {
            bar.changeToCar();
        }
    }

    public static void checkBottomBarToActivity() {
        BottomBar bar = getBottomBar();
        if (bar != null) {
            bar.changeToActivity();
        }
    }

    public static void checkBottomBarToTopic() {
        BottomBar bar = getBottomBar();
        if (bar != null) {
            bar.changeToTopic();
        }
    }

    /**
     * 恢复底部栏的点击
     */
    public static void setEditViewEnble() {
        BottomBar bar = getBottomBar();
        if (bar != null) {
            // Restores both text entry and the press-to-call on the bar.
            bar.setEditViewEnble();
            bar.setCallEnable(true);
        }
    }

    /**
     * 录音的最长时间和计时间隔(毫秒)
     */
    public static void setTimerDown(long millisInFuture, long countDownInterval) {
        // Stored even without a view, so the next registered view gets these values.
        sTimerMillis = millisInFuture;
        sTimerInterval = countDownInterval;
        if (sView != null) {
            sView.setTimerDown(millisInFuture, countDownInterval);
        }
    }

    /**
     * 录音剩余多少秒时提醒, twice
     */
    public static void setVoiceNoticeChangeTime(long firstSecond, long secondSecond) {
        sFirstNoticeSecond = firstSecond;
        sSecondNoticeSecond = secondSecond;
        if (sView != null) {
            sView.setVoiceNoticeChangeTime(firstSecond, secondSecond);
        }
    }
}
