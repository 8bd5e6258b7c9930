/*
 * Keeps a static, duplicate-free list of tip listeners guarded by the class lock. notifyShow
 * copies the list under that lock. It then posts one task to the UI thread, which calls each
 * copied listener in registration order.
 */
package com.didi.car.listener;

import com.didi.common.handler.UiThreadHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理 CarFirstTipListener，推送收到提示后在主线程通知所有监听者
 */
public class CarFirstTipListenerHelper {

	private static final List<CarFirstTipListener> sListeners = new ArrayList<CarFirstTipListener>();

	public static synchronized void addCarFirstListener(CarFirstTipListener listener) {
		if (listener != null && !sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public static synchronized void removeCarFirstListener(CarFirstTipListener listener) {
		sListeners.remove(listener);
	}

	public static void notifyShow() {
		final List<CarFirstTipListener> listeners;
		synchronized (CarFirstTipListenerHelper.class) {
			// Because the copy is taken here, a listener removed before the posted task runs is
			// still called once.
			listeners = new ArrayList<CarFirstTipListener>(sListeners);
		}
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				for (CarFirstTipListener listener : listeners) {
					listener.showCarFirstTip();
				}
			}
		});
	}
}
