/*
 * Stand-in for the TalkingData analytics agent (com.tendcloud.tenddata.TCAgent). The analytics
 * service is not rebuilt: events and page visits go to the log only.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {

    private static final String TAG = "TCAgent";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, "", null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> params) {
        Log.d(TAG, "event " + eventId + " " + label + (params == null ? "" : " " + params));
    }
}
