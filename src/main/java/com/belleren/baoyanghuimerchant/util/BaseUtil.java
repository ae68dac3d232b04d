/*
 * Static helpers for short toasts, debug logs, and the current year, month and month length, taken
 * from Calendar in the default time zone.
 */
package com.belleren.baoyanghuimerchant.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

/**
 * 通用小工具：提示、日志、日期
 */
public class BaseUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static int getNowYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 当前月份，1-12 */
	public static int getNowMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/** 某年某月（1-12）的天数 */
	public static int calDayByYearAndMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear drops the current time fields, so only the year, month and day set next decide the
		// result.
		c.clear();
		c.set(year, month - 1, 1);
		// February of a leap year gives 29; month 1-12 becomes Calendar's 0-11 index above.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
