/*
 * Shows the car-pool guide as a full-screen popup over MainActivity after a delay. showGuideDelay
 * schedules it, showGuide builds the popup only when the activity is alive and attached and no
 * guide exists yet, and a tap on the guide calls disMissGuide. disMissGuide cancels a pending show
 * as well as closing the popup, and realease also drops the singleton.
 */
package com.didi.taxi.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.LogUtil;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

/**
 * 出租车确认页第一次进入时的拼车引导，延迟弹出，点一下即关闭
 */
public class TaxiCarPoolGuideHelper {

	/**
	 * Delay in milliseconds before the guide appears.
	 */
	private static final long GUIDE_DELAY = 800;

	private static TaxiCarPoolGuideHelper instance;

	/**
	 * Non-null while a guide exists, so a second showGuide does nothing.
	 */
	private PopupWindow mGuideWindow;

	public static synchronized TaxiCarPoolGuideHelper getInstance() {
		if (instance == null) {
			instance = new TaxiCarPoolGuideHelper();
		}
		return instance;
	}

	private TaxiCarPoolGuideHelper() {
	}

	/**
	 * A single Runnable instance, so removeCallbacks can cancel exactly this pending show.
	 */
	private final Runnable mShowTask = new Runnable() {
		@Override
		public void run() {
			showGuide();
		}
	};

	public void showGuideDelay() {
		// Calls 300 ms apart restart the delay, so the guide appears 800 ms after the last call.
		UiThreadHandler.removeCallbacks(mShowTask);
		UiThreadHandler.postDelayed(mShowTask, GUIDE_DELAY);
	}

	private void showGuide() {
		Activity activity = MainActivity.getActivity();
		if (activity == null || activity.isFinishing() || mGuideWindow != null) {
			return;
		}
		View root = activity.getWindow().getDecorView();
		// A null window token means the decor view is not attached yet, so showing is skipped.
		if (root.getWindowToken() == null) {
			return;
		}
		TextView guide = new TextView(activity);
		guide.setText(R.string.carpool_passenger_guide);
		guide.setTextColor(ResourcesHelper.getColor(R.color.white));
		guide.setBackgroundColor(ResourcesHelper.getColor(R.color.menu_bg_half_transparent));
		guide.setGravity(Gravity.CENTER);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disMissGuide();
			}
		});
		// Full screen, so a tap anywhere closes the guide.
		mGuideWindow = new PopupWindow(guide, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		try {
			mGuideWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
		} catch (RuntimeException e) {
			LogUtil.d("TaxiCarPoolGuideHelper show failed:" + e);
			// Reset so that a later showGuide can try again.
			mGuideWindow = null;
		}
	}

	public void disMissGuide() {
		// Cancelling first stops a dismissal during the delay from being followed by the guide
		// appearing anyway.
		UiThreadHandler.removeCallbacks(mShowTask);
		if (mGuideWindow != null) {
			if (mGuideWindow.isShowing()) {
				mGuideWindow.dismiss();
			}
			mGuideWindow = null;
		}
	}

	public void realease() {
		disMissGuide();
		// Locks the class, the same lock that static synchronized getInstance uses.
		synchronized (TaxiCarPoolGuideHelper.class) {
			instance = null;
		}
	}
}
