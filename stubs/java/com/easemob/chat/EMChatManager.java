// Stand-in for the Easemob chat SDK, for this project: login succeeds when user and password are
// both non-empty, else fails; the callback runs later on the main thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String user, final String password, final EMCallBack callBack) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
					callBack.onError(-1, "empty user or password");
				} else {
					callBack.onSuccess();
				}
			}
		});
	}
}
