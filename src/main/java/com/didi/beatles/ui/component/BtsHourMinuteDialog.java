/*
 * Wraps a 24-hour platform TimePickerDialog in a DialogFragment whose settings live in its
 * arguments bundle, so they survive the fragment being recreated. newInstance writes the keys that
 * onCreateDialog reads back, and the picked hour is clamped before being handed to the host
 * activity.
 */
package com.didi.beatles.ui.component;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * 选择时、分的对话框。结果交给所在页面（需实现 TimePickerCallback），type 原样带回；
 * 小时限制在 [minHour, maxHour) 内。
 */
public class BtsHourMinuteDialog extends DialogFragment {

    public interface TimePickerCallback {
        void onResult(int type, int hour, int minute);
    }

    public static BtsHourMinuteDialog newInstance(int type, int minHour, int maxHour, int hour, int minute) {
        BtsHourMinuteDialog dialog = new BtsHourMinuteDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("min_hour", minHour);
        args.putInt("max_hour", maxHour);
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // With minHour 6 and maxHour 22, a picked 23 becomes 21 and a picked 3 becomes 6;
                // the minute passes through unchanged.
                int hour = Math.max(args.getInt("min_hour"), Math.min(args.getInt("max_hour") - 1, hourOfDay));
                // If the host activity does not implement the callback, the result is dropped
                // without notice.
                if (getActivity() instanceof TimePickerCallback) {
                    ((TimePickerCallback) getActivity()).onResult(args.getInt("type"), hour, minute);
                }
            }
        }, args.getInt("hour"), args.getInt("minute"), true);
    }
}
