/*
 * Logs the list of installed packages, when the watcher flag is on, at most a configured number of
 * times per day and per week. The day and week counters live in their own preferences file, and
 * each is tagged with the period it belongs to. A new day or week therefore starts its counter
 * from zero.
 */
package com.didi.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;

import java.util.Calendar;

/**
 * 应用监控：配置打开时，在每天、每周的次数限制内记一次已安装的应用列表
 */
public class AppWatcherHelper {

    private static final String PREF_NAME = "app_watcher";
    private static final String KEY_DAY = "day";
    private static final String KEY_DAY_COUNT = "day_count";
    private static final String KEY_WEEK = "week";
    private static final String KEY_WEEK_COUNT = "week_count";

    public static void startAppWatcherIfNeed() {
        Preferences pref = Preferences.getInstance();
        if (!pref.getAppWatcherListenFlag()) {
            return;
        }
        SharedPreferences sp = BaseApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Calendar now = Calendar.getInstance();
        // Period keys are year*1000+day-of-year and year*100+week-of-year. For example, day 45 of
        // year Y gives Y*1000+45, and the multipliers keep keys from different years apart.
        int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        int week = now.get(Calendar.YEAR) * 100 + now.get(Calendar.WEEK_OF_YEAR);
        // A stored count is used only if its tag matches the current period. Otherwise it is stale
        // and treated as 0.
        int dayCount = sp.getInt(KEY_DAY, 0) == day ? sp.getInt(KEY_DAY_COUNT, 0) : 0;
        int weekCount = sp.getInt(KEY_WEEK, 0) == week ? sp.getInt(KEY_WEEK_COUNT, 0) : 0;
        // Reaching either limit stops the run, and a maximum of 0 turns the watcher off.
        if (dayCount >= pref.getAppWatcherMaxRunTimesInDay() || weekCount >= pref.getAppWatcherMaxRunTimesInWeek()) {
            LogUtil.d("AppWatcher", "limit reached: day=" + dayCount + " week=" + weekCount);
            return;
        }
        // The run is counted before the isAction check, so it uses up quota even when nothing is
        // logged.
        sp.edit().putInt(KEY_DAY, day).putInt(KEY_DAY_COUNT, dayCount + 1).putInt(KEY_WEEK, week)
                .putInt(KEY_WEEK_COUNT, weekCount + 1).apply();
        if (pref.isAction()) {
            TraceLog.addLogByCustom("app_watcher", "[installedpkg=" + Utils.getAllInstalledPkg() + "]");
        }
    }
}
