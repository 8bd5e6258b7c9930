/*
 * Hides or shows the soft keyboard for an edit field through one input method manager. The manager
 * is fetched from the application context on first use and shared by both methods, and each method
 * then notifies an optional listener.
 */
package com.didi.beatles.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.didi.common.base.DidiApp;

public class BtsSoftInputUtils {

    private static InputMethodManager imm;

    public static void hiddenSoftInput(Activity activity, EditText key, OnSoftInputChangeListener listener) {
        if (null == imm) {
            imm = (InputMethodManager) DidiApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.hideSoftInputFromWindow(key.getWindowToken(), 0);
        // The listener fires right after the request is made, not when the keyboard has actually
        // changed.
        if (null != listener) {
            listener.onHidden();
        }
    }

    public static void showSoftInput(Activity activity, EditText key, OnSoftInputChangeListener listener) {
        if (null == imm) {
            imm = (InputMethodManager) DidiApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        // SHOW_IMPLICIT requests the keyboard without forcing it.
        imm.showSoftInput(key, InputMethodManager.SHOW_IMPLICIT);

        if (null != listener) {
            listener.onShow();
        }
    }

    public interface OnSoftInputChangeListener {
        public void onHidden();

        public void onShow();
    }
}
