/*
 * Shows a bottom-anchored popup holding a TimePicker with confirm and cancel buttons, and hands
 * the chosen time back through a caller-supplied Message. The constructor inflates the layout,
 * wires both buttons to one listener and builds the popup, and showDialog toggles it over the
 * parent view. Confirm closes the popup only when the picked time is more than 14 minutes ahead,
 * then puts a day-plus-time string into the Message and sends it. Confirm and dismiss both null
 * the popup, so once either has closed it this instance cannot be shown again.
 */
package com.didi.common.ui.datepicker;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.didi.common.base.DateTime;
import com.didi.common.base.DidiApp;
import com.didi.common.util.WindowUtil;
import com.example.timepicker.TimePicker;
import com.garvidor.didi.psnger.R;

public class BookingDatePicker {

    private Activity mActivity;
    private View myView;
    private TextView mBtnConfirm;
    private TextView mBtnCancel;
    private TimePicker mTimePicker;
    private PopupWindow mPopupWindow;
    private View parentPopView;
    /**
     * Optional result carrier: when non-null, its obj receives the booking string and it is sent
     * to its target on confirm.
     */
    private Message mMsg;

    public BookingDatePicker(Activity activity, View parent, Message msg) {
        mActivity = activity;
        parentPopView = parent;
        mMsg = msg;
        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        myView = mInflater.inflate(R.layout.picker, null, false);
        WindowUtil.resizeRecursively(myView);
        mBtnConfirm = (TextView) myView.findViewById(R.id.bar_btn_confirm);
        mBtnCancel = (TextView) myView.findViewById(R.id.bar_btn_cancel);
        mTimePicker = (TimePicker) myView.findViewById(R.id.bar_time_picker);

        mBtnConfirm.setOnClickListener(clickListener);
        mBtnCancel.setOnClickListener(clickListener);

        mPopupWindow = newSelectPopupWindow(myView);
    }

    /**
     * One listener serves both buttons, chosen by view id. A confirm with a time that is too early
     * does nothing, so the popup stays open for another pick.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_btn_confirm:
                    if (isTimeAvailable()) {
                        DidiApp.getInstance().playSound(R.raw.sfx_click);
                        dismiss();
                        // Nulled here even when dismiss did not null it, so this picker cannot be
                        // reopened after a confirmed choice.
                        mPopupWindow = null;
                        if (mMsg != null) {
                            mMsg.obj = getBookingDate();
                            mMsg.sendToTarget();
                        }
                    }

                    break;
                case R.id.bar_btn_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Joins the picker's own day label and the 24-hour time with one space, e.g. that label
     * followed by " 09:05".
     */
    private String getBookingDate() {
        DateTime dateTime = mTimePicker.getDateTime();

        return mTimePicker.getDayString() + " " + dateTime.toString("HH:mm");
    }

    // 所选时间需晚于当前时间14分钟
    private boolean isTimeAvailable() {
        // The cutoff is now plus 14 minutes. isAfter is strict, so a pick that lands exactly on
        // the cutoff is rejected.
        DateTime now = new DateTime();
        now.addMinute(14);
        return mTimePicker.getDateTime().isAfter(now);
    }

    private PopupWindow newSelectPopupWindow(final View parent) {
        PopupWindow pw = new PopupWindow(parent,
                WindowUtil.getWindowWidth(),
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Gives the popup a background; together with setOutsideTouchable, this lets touches
        // outside the popup close it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.update();
        return pw;
    }

    /**
     * Acts only on a popup that is showing, and then drops the reference for good.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Shows the popup at the bottom of the parent when it is hidden, and hides it otherwise. This
     * hide path keeps the reference, unlike dismiss, so the popup can be shown again.
     */
    public void showDialog() {
        if (mPopupWindow != null) {
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(parentPopView, Gravity.BOTTOM, 0, 0);
            } else {
                mPopupWindow.dismiss();
            }
        }
    }
}
