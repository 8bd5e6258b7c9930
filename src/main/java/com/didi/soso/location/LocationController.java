/*
 * Runs one shared Tencent location session and keeps the last good fix. startLocation gets the
 * manager, marks the session as running and requests updates at the current margin. Each
 * successful onLocationChanged stores the fields and then notifies ListenerCollection, while a
 * failure records only the error code and keeps the old fix. setLocationMargin re-requests at once
 * while running, and otherwise only stores the value for the next startLocation.
 */
package com.didi.soso.location;

import android.content.Context;

import com.didi.common.util.LogUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * 定位控制：向腾讯定位注册，保存最近一次定位结果，并通知 ListenerCollection 中的监听。
 * The location margin is the interval between two fixes, in milliseconds.
 */
public class LocationController implements TencentLocationListener {

    /** 默认定位间隔 */
    private static final long DEFAULT_LOCATION_MARGIN = 10000L;
    /** 高频定位间隔，等待应答和接驾时使用 */
    private static final long HIGH_LOCATION_MARGIN = 5000L;

    /**
     * Created lazily by getInstance.
     */
    private static LocationController instance;

    /**
     * Null until startLocation, so requestLocationUpdates and stopLocation do nothing before then.
     */
    private TencentLocationManager mLocationManager;
    /** 首次定位前用高频间隔, 首页第一次加载地址后(MapFragment)改回默认 */
    private long mLocationMargin = HIGH_LOCATION_MARGIN;
    /**
     * Decides whether a new margin is requested at once or kept for the next start.
     */
    private boolean isLocating = false;

    /**
     * These stay 0 until the first successful fix, so getLatLng returns (0, 0) before one arrives.
     */
    private double mLat;
    private double mLng;
    private float mAccuracy;
    private float mSpeed;
    private float mBearing;
    private String mProvider = "";
    /**
     * Starts as ERROR_OK, so isLocateLimit is false before any callback.
     */
    private int mErrorCode = TencentLocation.ERROR_OK;

    private LocationController() {
    }

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized LocationController getInstance() {
        if (instance == null) {
            instance = new LocationController();
        }
        return instance;
    }

    public void startLocation(Context context) {
        // Takes the application context from the caller's Context.
        mLocationManager = TencentLocationManager.getInstance(context.getApplicationContext());
        isLocating = true;
        requestLocationUpdates();
    }

    public void stopLocation() {
        isLocating = false;
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    private void requestLocationUpdates() {
        if (mLocationManager == null) {
            return;
        }
        // The interval is in milliseconds, for example 5000 while the high margin is in force.
        TencentLocationRequest request = TencentLocationRequest.create().setInterval(mLocationMargin);
        // The returned error is only logged, and isLocating stays true either way.
        int error = mLocationManager.requestLocationUpdates(request, this);
        LogUtil.d("location", "requestLocationUpdates margin=" + mLocationMargin + " error=" + error);
    }

    /**
     * A new margin takes effect at once while locating; the same margin again changes nothing.
     */
    public void setLocationMargin(long margin) {
        // Avoids a new request when, for example, highLocationMargin is called twice.
        if (margin == mLocationMargin) {
            return;
        }
        mLocationMargin = margin;
        // When stopped, for example, highLocationMargin stores 5000 and the next startLocation
        // requests at 5000.
        if (isLocating) {
            requestLocationUpdates();
        }
    }

    public void defaultLocationMargin() {
        setLocationMargin(DEFAULT_LOCATION_MARGIN);
    }

    public void highLocationMargin() {
        setLocationMargin(HIGH_LOCATION_MARGIN);
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Stored before the check, so a failure makes isLocateLimit true and the next success
        // makes it false again.
        mErrorCode = error;
        if (error != TencentLocation.ERROR_OK || location == null) {
            LogUtil.d("location", "location failed error=" + error + " reason=" + reason);
            // The previous fix stays in the fields.
            return;
        }
        mLat = location.getLatitude();
        mLng = location.getLongitude();
        mAccuracy = location.getAccuracy();
        mSpeed = location.getSpeed();
        mBearing = location.getBearing();
        mProvider = location.getProvider();
        // Called after the fields are updated, so a listener that calls getLat sees the new fix.
        ListenerCollection.notifyLocationUpdate(location);
    }

    /** 最近一次定位失败，视为定位受限 */
    public boolean isLocateLimit() {
        return mErrorCode != TencentLocation.ERROR_OK;
    }

    /** 定位日志只在调试模式下记录 */
    public boolean isLog() {
        return LogUtil.isDebugMode();
    }

    public double getLat() {
        return mLat;
    }

    /**
     * The next successful fix overwrites this value.
     */
    public void setLat(double lat) {
        mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public String getLatString() {
        return String.valueOf(mLat);
    }

    public String getLngString() {
        return String.valueOf(mLng);
    }

    /**
     * Builds a new LatLng on every call.
     */
    public LatLng getLatLng() {
        return new LatLng(mLat, mLng);
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public float getBearing() {
        return mBearing;
    }

    public String getProvider() {
        return mProvider;
    }
}
