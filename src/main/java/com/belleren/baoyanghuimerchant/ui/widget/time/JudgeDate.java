/*
 * Reports whether SimpleDateFormat built from format can parse date; a bad pattern, null or text
 * that won't parse gives false.
 */
package com.belleren.baoyanghuimerchant.ui.widget.time;

import java.text.SimpleDateFormat;

/**
 * 判断字符串能否按给定格式解析为日期
 */
public class JudgeDate {

	public static boolean isDate(String date, String format) {
		try {
			new SimpleDateFormat(format).parse(date);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
