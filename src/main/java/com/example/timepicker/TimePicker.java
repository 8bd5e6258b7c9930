/*
 * Builds a row of three equal-width NumberPicker wheels whose indexes stand for a day offset (0 to
 * 2), an hour (0 to 23) and a ten-minute slot (0 to 5), each wheel showing text labels instead of
 * its index. The constructor fills the wheels and then preselects a default. The getters read the
 * indexes back, either mapping the day to its label or rebuilding a full time from the current
 * date.
 */
package com.example.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.didi.common.base.DateTime;

import java.util.Calendar;

/**
 * 预约时间选择: 日子(今天、明天、后天)、小时、分钟(每10分钟一档)三列滚轮.
 * 初始选中当前时间20分钟之后的下一个整10分.
 */
public class TimePicker extends LinearLayout {

	/** 与预约时间串的日子写法一致 */
	private static final String[] DAYS = { "今天", "明天", "后天" };

	private static final int MINUTE_STEP = 10;

	private static final int DEFAULT_DELAY_MINUTE = 20;

	private NumberPicker mDayPicker;
	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mDayPicker = newPicker(context, 0, DAYS.length - 1);
		mDayPicker.setDisplayedValues(DAYS);

		mHourPicker = newPicker(context, 0, 23);
		String[] hours = new String[24];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = String.format("%02d点", i);
		}
		mHourPicker.setDisplayedValues(hours);

		// 60 / 10 gives six slots, labelled 00分 to 50分; the slot index times MINUTE_STEP is the
		// minute.
		String[] minutes = new String[60 / MINUTE_STEP];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = String.format("%02d分", i * MINUTE_STEP);
		}
		mMinutePicker = newPicker(context, 0, minutes.length - 1);
		mMinutePicker.setDisplayedValues(minutes);

		// Runs last, since it sets all three wheels.
		setDefaultTime();
	}

	private NumberPicker newPicker(Context context, int min, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setWrapSelectorWheel(false);
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * Example: at 14:47, adding 20 gives 15:07; rest is 7, so 3 more gives 15:10, which selects
	 * day 0, hour 15, slot 1. At 23:45 the result is 00:10 with day 1.
	 */
	private void setDefaultTime() {
		Calendar today = Calendar.getInstance();
		Calendar time = (Calendar) today.clone();
		time.add(Calendar.MINUTE, DEFAULT_DELAY_MINUTE);
		int minute = time.get(Calendar.MINUTE);
		// 向上取整到下一个整10分
		int rest = minute % MINUTE_STEP;
		if (rest != 0) {
			time.add(Calendar.MINUTE, MINUTE_STEP - rest);
		}
		int day = dayOffset(today, time);
		// Clamped to the last label so setValue gets no index past 后天.
		mDayPicker.setValue(Math.min(day, DAYS.length - 1));
		mHourPicker.setValue(time.get(Calendar.HOUR_OF_DAY));
		mMinutePicker.setValue(time.get(Calendar.MINUTE) / MINUTE_STEP);
	}

	private static int dayOffset(Calendar from, Calendar to) {
		Calendar a = (Calendar) from.clone();
		Calendar b = (Calendar) to.clone();
		for (Calendar c : new Calendar[] { a, b }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		// Both ends are cut to midnight, so the millisecond gap divided by a day's length counts
		// the calendar days crossed.
		return (int) ((b.getTimeInMillis() - a.getTimeInMillis()) / (24 * 3600 * 1000L));
	}

	/**
	 * 选中的日子: 今天、明天、后天
	 */
	public String getDayString() {
		return DAYS[mDayPicker.getValue()];
	}

	/**
	 * 选中的时间, 秒和毫秒为0
	 */
	public DateTime getDateTime() {
		Calendar calendar = Calendar.getInstance();
		// The date counts from the moment of this call, and adding days rolls over month ends.
		calendar.add(Calendar.DAY_OF_MONTH, mDayPicker.getValue());
		calendar.set(Calendar.HOUR_OF_DAY, mHourPicker.getValue());
		calendar.set(Calendar.MINUTE, mMinutePicker.getValue() * MINUTE_STEP);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return new DateTime(calendar);
	}
}
