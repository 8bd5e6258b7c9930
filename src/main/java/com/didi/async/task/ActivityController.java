/*
 * Keeps one shared list of open activities so they can all be finished together; the list and the
 * clear flag are only touched under the instance lock. Adding an activity resets the flag that
 * clearActivity sets.
 */
package com.didi.async.task;

import android.app.Activity;

import com.didi.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity, 退出应用时统一关闭
 */
public class ActivityController {

	private static ActivityController instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	/** clearActivity 之后为true, 再有Activity加入时恢复为false */
	private boolean isClear = false;

	public static synchronized ActivityController getInstance() {
		if (instance == null) {
			instance = new ActivityController();
		}
		return instance;
	}

	private ActivityController() {
	}

	public synchronized void addAcitivty(Activity activity) {
		if (activity == null) {
			return;
		}
		isClear = false;
		// Repeated adds of the same activity are ignored, so each one is listed at most once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void clearActivity() {
		List<Activity> list;
		synchronized (this) {
			isClear = true;
			// The list is copied and cleared under the lock, and the activities are finished
			// outside it, so add or remove calls made meanwhile never touch the list being walked.
			list = new ArrayList<Activity>(activities);
			activities.clear();
		}
		LogUtil.d("ActivityController clearActivity size:" + list.size());
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 是否已经通过 clearActivity 关闭了所有Activity
	 */
	public synchronized boolean isClear() {
		return isClear;
	}
}
