/*
 * Static forwarding to the one ComplaintView registered through setComplaintView, which the
 * single-argument ComplaintView constructor calls. A later registration replaces the earlier one.
 * Each method delegates directly to view, so calling any of them before registration throws
 * NullPointerException.
 */
package com.didi.frame.complaint;

import com.didi.frame.titlebar.TitleBar;

public class ComplaintViewHelper {
    private static ComplaintView view;

    public static int getReasonNumber() {
        return view.getCheckNum();
    }
    public static String getReasonTitle() {
        return view.getReasonTitle();
    }
    public static TitleBar getTitleBar() {
        return view.getTitleBar();
    }
    public static void hideInptuMethod() {
        view.hideInputMethod();
    }
    public static void setCompNotice(String msg) {
        view.setCompNotice(msg);
    }
    public static void setComplaintReasons(String[] contents, ComplaintView.ComplaintListener listener) {
        view.setReasons(contents, listener);
    }

    public static void setComplaintView(ComplaintView cView) {
        view = cView;
    }

    public static void showInputMethod() {
        view.showInputMethod();
    }
}
