/*
 * Combines accelerometer and magnetometer readings into a compass heading in degrees and hands it
 * to one listener, for example to turn a location marker. The singleton registers itself for both
 * sensors on the first start. It keeps the latest reading of each sensor, and reports only once
 * both have arrived. Stopping unregisters, drops the listener and clears both readings, so a later
 * start begins fresh.
 */
package com.didi.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.didi.common.base.BaseApplication;
import com.didi.common.util.LogUtil;

/**
 * 指南针：把手机朝向（相对正北的角度）交给一个监听，用于转动我的位置标志
 */
public class CompassManager implements SensorEventListener {

    public interface CompassListener {
        public void onOrientationChanged(float angle);
    }

    private static CompassManager instance;

    private SensorManager mSensorManager;
    private CompassListener mListener;
    /**
     * Latest raw readings, overwritten in place on each event and combined only when both flags
     * are set.
     */
    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;

    private CompassManager() {
    }

    public static synchronized CompassManager getInstance() {
        if (instance == null) {
            instance = new CompassManager();
        }
        return instance;
    }

    /**
     * A second start only replaces the listener. Devices without the sensors never report.
     */
    public void startCompass(CompassListener listener) {
        mListener = listener;
        // Already started, so only the listener is swapped, which matches the method comment.
        if (mSensorManager != null) {
            return;
        }
        mSensorManager = (SensorManager) BaseApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            return;
        }
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // mSensorManager stays set when a sensor is missing, so later starts return early and do
        // not retry until stopCompass is called.
        if (accelerometer == null || magnetic == null) {
            LogUtil.d("compass", "no compass sensor");
            return;
        }
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
    }

    public void stopCompass() {
        mListener = null;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        // Clears the readings so that a value from the previous session is not paired with a new
        // one.
        hasGravity = false;
        hasGeomagnetic = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, mGravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // Readings are still stored while no listener is set, so a heading is ready as soon as one
        // is.
        if (!hasGravity || !hasGeomagnetic || mListener == null) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when it cannot compute a matrix from the readings, and
        // that event is skipped.
        if (!SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        // orientation[0] is the azimuth in radians from -π to π. For example, -π/2 gives -90°,
        // then (-90 + 360) % 360 = 270°.
        SensorManager.getOrientation(rotation, orientation);
        // 方位角转为 0~360 度
        float angle = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
        mListener.onOrientationChanged(angle);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
