// Stand-in for the Baidu push SDK, for this project: no push service here; the calls are logged
// and the last api key and tags kept in these fields.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class PushManager {
	public static String apiKey;
	public static List<String> tags;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
		Log.i("PushManager", "startWork " + loginType + " " + apiKey);
	}

	public static void setTags(Context context, List<String> tags) {
		PushManager.tags = tags;
		Log.i("PushManager", "setTags " + tags);
	}
}
