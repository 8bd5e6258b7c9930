/*
 * Holds one static reference to the cancel-trip view and forwards calls to it. Through it, code
 * without the view instance can read the title bar, the selected reason and the remark, set the
 * reasons and the notice, or hide the keyboard. Every forwarding method dereferences the stored
 * view, so setCarCancelTripView must run first, and a later call replaces the stored view.
 */
package com.didi.ddrive.helper;

import com.didi.ddrive.ui.component.DDriveCancelTripView;
import com.didi.frame.titlebar.TitleBar;

/**
 * 取消行程页的视图，由 DDriveCancelTripView 创建时登记
 */
public class DDriveCancelTripViewHelper {

    private static DDriveCancelTripView sView;

    public static void setCarCancelTripView(DDriveCancelTripView view) {
        sView = view;
    }

    public static TitleBar getTitleBar() {
        return sView.getTitleBar();
    }

    public static void setCancelTripReasons(String[] reasons,
            DDriveCancelTripView.CancelTripListener listener) {
        sView.setReasons(null, reasons, listener);
    }

    public static void setCancelTripNotice(String notice) {
        sView.setCancelTripNotice(notice);
    }

    public static String getReasonTitle() {
        return sView.getReasonTitle();
    }

    public static String getRemarkContent() {
        return sView.getRemarkContent();
    }

    /**
     * -1 when no preset reason is selected.
     */
    public static int getCurrentResonIndex() {
        return sView.getCurrentSelectedIndex();
    }

    public static void hideInptuMethod() {
        sView.hideInputMethod();
    }
}
