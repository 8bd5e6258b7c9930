/*
 * Keeps at most one popup view in a static field; removePoupView detaches it from its parent and
 * forgets it.
 */
package com.didi.taxi.helper;

import android.view.View;
import android.view.ViewGroup;

/**
 * 出租车页面上的专车推荐浮层。页面切换时移除
 */
public class TaxiAdCarViewHelper {

	private static View sPopupView;

	public static void removePoupView() {
		if (sPopupView == null) {
			return;
		}
		// The parent is null when the view is not attached, and only a ViewGroup parent can remove
		// it.
		if (sPopupView.getParent() instanceof ViewGroup) {
			((ViewGroup) sPopupView.getParent()).removeView(sPopupView);
		}
		// Cleared so that a second call returns early.
		sPopupView = null;
	}
}
