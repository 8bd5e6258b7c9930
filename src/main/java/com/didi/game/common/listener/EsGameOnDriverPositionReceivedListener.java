/*
 * Keeps one driver-position listener per key in a static map; it is created on first request and
 * dropped by removeListener. Each push is logged. A listener that is no longer the one mapped to
 * its key ignores the push. A listener that is still mapped shows the arrival toast the first time
 * the order state reports that the driver has arrived.
 */
package com.didi.game.common.listener;

import com.didi.common.helper.ToastHelper;
import com.didi.common.util.LogUtil;
import com.didi.taxi.helper.TaxiPushHelper;
import com.didi.taxi.model.TaxiOrderState;
import com.garvidor.didi.psnger.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 等车时玩游戏: 游戏界面收听司机位置推送, 司机到达上车点时提示乘客.
 * 每个界面(按类名)一个实例, 界面销毁时移除.
 */
public class EsGameOnDriverPositionReceivedListener implements TaxiPushHelper.OnDriverPositionReceivedListener {

	/**
	 * Guarded by the class lock: both static methods and the check in onDriverPostionReceived
	 * synchronize on it.
	 */
	private static final Map<String, EsGameOnDriverPositionReceivedListener> sListeners = new HashMap<String, EsGameOnDriverPositionReceivedListener>();

	private final String mKey;

	/** 已提示过司机到达, 每个实例只提示一次 */
	private boolean mArrivedNotified = false;

	private EsGameOnDriverPositionReceivedListener(String key) {
		mKey = key;
	}

	/**
	 * The same key returns the same object until removeListener runs; after that a new object with
	 * a fresh arrival flag is made.
	 */
	public static synchronized EsGameOnDriverPositionReceivedListener getInstance(String key) {
		EsGameOnDriverPositionReceivedListener listener = sListeners.get(key);
		if (listener == null) {
			listener = new EsGameOnDriverPositionReceivedListener(key);
			sListeners.put(key, listener);
		}
		return listener;
	}

	public static synchronized void removeListener(String key) {
		sListeners.remove(key);
	}

	@Override
	public void onDriverPostionReceived(TaxiOrderState taxiOrderState) {
		if (taxiOrderState == null) {
			return;
		}
		LogUtil.d("EsGame " + mKey + " driver position:" + taxiOrderState.position + " arrived:" + taxiOrderState.isArrieved);
		// 界面已销毁后的推送不再提示
		synchronized (EsGameOnDriverPositionReceivedListener.class) {
			// Identity check, so a removed listener stays silent even after a new one has been
			// created for the same key.
			if (sListeners.get(mKey) != this) {
				return;
			}
		}
		// Later arrived pushes to the same instance show nothing.
		if (taxiOrderState.isArrieved && !mArrivedNotified) {
			mArrivedNotified = true;
			ToastHelper.showLongInfo(R.string.game_driver_arrived_tip);
		}
	}
}
