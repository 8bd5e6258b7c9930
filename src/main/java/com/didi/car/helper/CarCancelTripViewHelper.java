/*
 * Holds the single registered cancel-trip view in a static field and forwards page calls to it.
 * The view registers itself, and every forwarding call depends on that having happened. The read
 * methods, the animation start and stop calls and the input hiding call tolerate a missing view.
 * getTitleBar and the three setters do not check for one.
 */
package com.didi.car.helper;

import com.didi.car.ui.component.CarCancelTripView;
import com.didi.frame.titlebar.TitleBar;

/**
 * 取消行程页的视图入口。CarCancelTripView 创建时注册自己，页面通过这里读写它
 */
public class CarCancelTripViewHelper {

	private static CarCancelTripView sCancelTripView;

	/**
	 * Replaces any earlier view. Passing null unregisters it, after which only the null-checked
	 * methods keep working.
	 */
	public static void setCarCancelTripView(CarCancelTripView view) {
		sCancelTripView = view;
	}

	public static TitleBar getTitleBar() {
		return sCancelTripView.getTitleBar();
	}

	public static void setCancelTripReasons(String[] icons, String[] reasons,
			CarCancelTripView.CancelTripListener listener) {
		sCancelTripView.setReasons(icons, reasons, listener);
	}

	public static void setCancelTripNotice(String notice, String retentionPassenger, String newbieNotice) {
		sCancelTripView.setCancelTripNotice(notice, retentionPassenger, newbieNotice);
	}

	public static void setCarAnimView(int step) {
		sCancelTripView.setCarAnimView(step);
	}

	public static void startCarImgAnim() {
		if (sCancelTripView != null) {
			sCancelTripView.startCarAnim();
		}
	}

	public static void stopCarImgAnim() {
		if (sCancelTripView != null) {
			sCancelTripView.stopCarAnim();
		}
	}

	/**
	 * With no view registered, this returns an empty string; getCurrentResonIndex returns -1 in
	 * the same case.
	 */
	public static String getReasonTitle() {
		return sCancelTripView == null ? "" : sCancelTripView.getReasonTitle();
	}

	public static String getRemarkContent() {
		return sCancelTripView == null ? "" : sCancelTripView.getRemarkContent();
	}

	public static int getCurrentResonIndex() {
		return sCancelTripView == null ? -1 : sCancelTripView.getCurrentSelectedIndex();
	}

	public static void hideInptuMethod() {
		if (sCancelTripView != null) {
			sCancelTripView.hideInputMethod();
		}
	}
}
