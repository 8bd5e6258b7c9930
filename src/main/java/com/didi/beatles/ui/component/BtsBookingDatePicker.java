/*
 * Subclasses BookingDatePicker without changes, passing the activity, parent view and result
 * message straight to the superclass constructor.
 */
package com.didi.beatles.ui.component;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import com.didi.common.ui.datepicker.BookingDatePicker;

/**
 * 顺风车预约时间选择，选定后把时间文字放在 msg.obj 中发出
 */
public class BtsBookingDatePicker extends BookingDatePicker {

    public BtsBookingDatePicker(Activity activity, View parent, Message msg) {
        super(activity, parent, msg);
    }
}
