/*
 * Lenient number parsing that falls back to zero, two-decimal formatting, and start-up of Baidu
 * push with region tags.
 */
package com.belleren.baoyanghuimerchant.util;

import android.content.Context;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数值转换与百度推送绑定
 */
public class Utils {

	/**
	 * Passed to PushManager.startWork as the API key.
	 */
	public static final String baiduPushApiKey = "merchant_push_key";

	/** 解析失败时为 0 */
	public static int parseInt(String s) {
		try {
			// trim lets " 12 " parse as 12; null and non-numbers both give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 解析失败时为 0 */
	public static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			// "abc" or null gives 0.0, the same as a real zero.
			return 0;
		}
	}

	/** 保留两位小数 */
	public static String roundOff(double d) {
		// Uses the default locale, so 10 gives "10.00" or, in some locales, a comma as the decimal
		// mark.
		return String.format("%.2f", d);
	}

	/** 开启推送，并以所在的省、市、区为标签 */
	public static void bindBaiduPush(Context context, String proRegionId, String cityRegionId, String districtId) {
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, baiduPushApiKey);
		List<String> tags = new ArrayList<String>();
		// null or empty ids are skipped, so fewer than three tags may be set, and setTags runs
		// even with an empty list.
		for (String tag : new String[] { proRegionId, cityRegionId, districtId }) {
			if (tag != null && tag.length() > 0) {
				tags.add(tag);
			}
		}
		PushManager.setTags(context, tags);
	}
}
