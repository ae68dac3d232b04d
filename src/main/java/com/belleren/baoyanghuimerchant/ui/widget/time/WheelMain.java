/*
 * Wraps the DatePicker found in the given view and turns its value into a zero-padded date string.
 * The time part comes only from the hour and minute given to the five-argument init, not from any
 * picker, and it is added only when hasTime is set.
 */
package com.belleren.baoyanghuimerchant.ui.widget.time;

import android.view.View;
import android.widget.DatePicker;

import com.belleren.baoyanghuimerchant.R;

/**
 * timepicker 布局里的日期选择：getTime() 返回 yyyy-MM-dd（hasTime 时再加 HH:mm）
 */
public class WheelMain {
	public int screenheight;
	private boolean hasTime;
	private DatePicker datePicker;
	/**
	 * These keep the value 0 unless the five-argument initDateTimePicker runs.
	 */
	private int hour, minute;

	public WheelMain(View view, boolean hasTime) {
		this.hasTime = hasTime;
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
	}

	/** month 从 0 起，同 Calendar.MONTH */
	public void initDateTimePicker(int year, int month, int day) {
		datePicker.updateDate(year, month, day);
	}

	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		initDateTimePicker(year, month, day);
		hour = h;
		minute = m;
	}

	/**
	 * DatePicker months start at 0, so month index 0 is written as 01; single-digit days and times
	 * get a leading zero.
	 */
	public String getTime() {
		String time = String.format("%04d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
		if (hasTime) {
			time += String.format(" %02d:%02d", hour, minute);
		}
		return time;
	}
}
