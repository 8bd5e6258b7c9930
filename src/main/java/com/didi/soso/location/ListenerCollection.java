package com.didi.soso.location;

import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位监听集合，LocationController 每次定位成功后通知
 */
public class ListenerCollection {

    private static final List<LocationInterface> locationListeners = new ArrayList<LocationInterface>();

    /**
     * The same listener is kept once, however often it is added.
     */
    public static void addLocationLister(LocationInterface listener) {
        if (listener == null) {
            return;
        }
        synchronized (locationListeners) {
            if (!locationListeners.contains(listener)) {
                locationListeners.add(listener);
            }
        }
    }

    public static void removeLocationListener(LocationInterface listener) {
        synchronized (locationListeners) {
            locationListeners.remove(listener);
        }
    }

    /**
     * Notifies a copy of the list, so a listener may remove itself while it is told.
     */
    public static void notifyLocationUpdate(TencentLocation location) {
        List<LocationInterface> listeners;
        synchronized (locationListeners) {
            listeners = new ArrayList<LocationInterface>(locationListeners);
        }
        for (LocationInterface listener : listeners) {
            listener.onLocationUpdate(location);
        }
    }
}
