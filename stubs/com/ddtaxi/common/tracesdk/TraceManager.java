/*
 * Stand-in for the trace SDK (com.ddtaxi.common.tracesdk.TraceManager), which uploads the
 * location trace of the signed-in phone. The trace service is not rebuilt: it only notes, in the
 * log, for which phone a trace runs.
 */
package com.ddtaxi.common.tracesdk;

import android.content.Context;
import android.util.Log;

public class TraceManager {

    private static final String TAG = "TraceManager";

    private static TraceManager sInstance;

    private String mPhone;

    public static synchronized TraceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TraceManager();
        }
        return sInstance;
    }

    public synchronized void startTrace(String phone) {
        mPhone = phone;
        Log.d(TAG, "trace started for " + phone);
    }

    public synchronized void stopTrace() {
        Log.d(TAG, "trace stopped for " + mPhone);
        mPhone = null;
    }
}
