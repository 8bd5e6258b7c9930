/*
 * Stand-in for the TalkingData ad-tracking agent (com.tendcloud.appcpa.TalkingDataAppCpa). The
 * service is not rebuilt: the conversions go to the log only.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {

    private static final String TAG = "TalkingDataAppCpa";

    public static void init(Context context, String appKey, String channel) {
        Log.d(TAG, "init channel " + channel);
    }

    public static void onRegister(String account) {
        Log.d(TAG, "register " + account);
    }

    public static void onLogin(String account) {
        Log.d(TAG, "login " + account);
    }

    public static void onCustEvent3() {
        Log.d(TAG, "custom event 3");
    }

    public static void onCustEvent4() {
        Log.d(TAG, "custom event 4");
    }
}
