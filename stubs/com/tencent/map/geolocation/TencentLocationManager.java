// Stand-in for the Tencent location SDK (a device, not rebuilt): reports to each registered listener,
// on the main looper, at once and then every request interval, the location that the debug setting
// gives: the test longitude and latitude that MainActivity reads from the debug url file
// (MainActivity.testLng / testLat, read by name so that this stand-in builds apart from the app).
// Without them there is no fix and the listener is told why.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {

    private static final String TAG = "TencentLocationManager";
    private static TencentLocationManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> reporters = new HashMap<TencentLocationListener, Runnable>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /** Replaces an earlier request of the same listener; returns 0 (accepted). */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable reporter = new Runnable() {
            @Override
            public void run() {
                report(listener);
                handler.postDelayed(this, request.getInterval());
            }
        };
        reporters.put(listener, reporter);
        handler.post(reporter);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable reporter = reporters.remove(listener);
        if (reporter != null) {
            handler.removeCallbacks(reporter);
        }
    }

    /** The user's report about a wrong location: logged, there is no service to send it to. */
    public void feedback(String content, String phone) {
        Log.i(TAG, "feedback from " + phone + ": " + content);
    }

    private static String testSetting(String name) throws Exception {
        return (String) Class.forName("com.didi.frame.MainActivity").getField(name).get(null);
    }

    private void report(TencentLocationListener listener) {
        final double latitude;
        final double longitude;
        try {
            latitude = Double.parseDouble(testSetting("testLat").trim());
            longitude = Double.parseDouble(testSetting("testLng").trim());
        } catch (Exception e) {
            listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no test location is set");
            return;
        }
        listener.onLocationChanged(new TencentLocation() {
            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public float getAccuracy() {
                return 10;
            }

            public String getProvider() {
                return "gps";
            }

            public float getSpeed() {
                return 0;
            }

            public float getBearing() {
                return 0;
            }
        }, TencentLocation.ERROR_OK, "");
    }
}
