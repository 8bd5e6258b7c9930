/*
 * Keeps one static ComplaintedView, set by each view's init, and forwards calls to it; calling
 * before any view is built throws NullPointerException.
 */
package com.didi.frame.complaint;

import com.didi.frame.titlebar.TitleBar;

public class ComplaintedViewHelper {
	private static ComplaintedView view;
	
	public static TitleBar getTitleBar() {
		return view.getTitleBar();
	}
	
	public static void setComplaintedView(ComplaintedView view) {
		ComplaintedViewHelper.view = view;
	}

	public static void setComplaintedContent(String comContent) {
		view.setContent(comContent);
	}
}
