/*
 * Keeps a static, duplicate-free list of place listeners under the class lock and notifies them on
 * the calling thread.
 */
package com.didi.car.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 专车相关的全局监听集合
 */
public class CarListenerCollection {

	private static final List<PlaceInterface> sPlaceListeners = new ArrayList<PlaceInterface>();

	public static synchronized void addPlaceLister(PlaceInterface listener) {
		if (listener != null && !sPlaceListeners.contains(listener)) {
			sPlaceListeners.add(listener);
		}
	}

	public static synchronized void removePlaceListener(PlaceInterface listener) {
		sPlaceListeners.remove(listener);
	}

	/**
	 * 起终点改变，通知所有页面
	 */
	public static void notifyPlace() {
		List<PlaceInterface> listeners;
		synchronized (CarListenerCollection.class) {
			// Iterating over a copy lets a listener add or remove listeners inside onPlaceChanged
			// without breaking the loop. A listener added during the loop is not called this time.
			listeners = new ArrayList<PlaceInterface>(sPlaceListeners);
		}
		for (PlaceInterface listener : listeners) {
			listener.onPlaceChanged();
		}
	}
}
