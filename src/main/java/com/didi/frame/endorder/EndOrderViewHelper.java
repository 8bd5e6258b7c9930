/*
 * Static pass-through to the EndOrderView that most recently registered itself from its init. Code
 * with no reference to the view uses it to read the chosen code, title and text, and to set the
 * notice, titles, codes and confirm listener. Each call uses the stored view, so one must be built
 * first.
 */
package com.didi.frame.endorder;

import com.didi.frame.titlebar.TitleBar;

public class EndOrderViewHelper {

	/**
	 * Replaced by every newly built EndOrderView.
	 */
	private static EndOrderView endOrder;

	public static String getReasonCode() {
		return endOrder.getCode();
	}

	public static String getReasonContent() {
		return endOrder.getReasonContent();
	}

	public static String getReasonTitle() {
		return endOrder.getReasonTitle();
	}

	public static TitleBar getTitleBar() {
		return endOrder.getTitleBar();
	}

	public static void hideInptuMethod() {
		endOrder.hideInputMethod();
	}

	public static void setEndOrderView(EndOrderView view) {
		endOrder = view;
	}

	public static void setNoticeText(String msg) {
		endOrder.setNoticeText(msg);
	}

	public static void setReason(String[] words) {
		endOrder.setReason(words);
	}

	public static void setReasonCode(String[] code) {
		endOrder.setCode(code);
	}

	public static void setViewListener(EndOrderView.ViewListener viewListener) {
		endOrder.setViewListener(viewListener);
	}
}
