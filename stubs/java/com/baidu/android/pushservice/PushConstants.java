// Stand-in for the Baidu push SDK, for this project: the login type Utils.bindBaiduPush passes.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
