/*
 * Logs into the chat service with the chat user id and password stored in MApplication, records
 * the outcome in the login flag, and passes it on to an optional callback. When asked to, a
 * successful login also opens ChatActivity for the target set through setConfig, so setConfig must
 * be called before chatServiceLogin.
 */
package com.belleren.baoyanghuimerchant.ui.msg;

import android.app.Activity;
import android.content.Intent;

import com.belleren.baoyanghuimerchant.MApplication;
import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;

/**
 * 登录聊天服务器；登录成功后按 setConfig 给的对象打开聊天
 */
public class LoginChatTask {

	private Activity activity;
	private EMCallBack callBack;
	/** chat#对方id#昵称#头像 */
	private String config;

	public LoginChatTask(Activity activity, EMCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	/**
	 * @param openChat 登录成功后是否打开 config 指定的聊天
	 */
	public void chatServiceLogin(final boolean openChat) {
		final MApplication app = MApplication.getInstance();
		EMChatManager.getInstance().login(app.getChatUserID(), app.getChatPassword(), new EMCallBack() {
			@Override
			public void onSuccess() {
				app.setIsLoginChatServie("true");
				if (openChat && config != null) {
					// The -1 limit keeps empty trailing fields, so index 3 exists even when the
					// avatar is empty. For example, chat#u1#nick# splits into chat, u1, nick and
					// an empty headIcon.
					String[] target = config.split("#", -1);
					Intent intent = new Intent(activity, ChatActivity.class);
					intent.putExtra("userId", target[1]);
					intent.putExtra("nick", target[2]);
					intent.putExtra("headIcon", target[3]);
					// fromFlag carries the calling activity's simple class name.
					intent.putExtra("fromFlag", activity.getClass().getSimpleName());
					activity.startActivity(intent);
				}
				if (callBack != null) {
					callBack.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				app.setIsLoginChatServie("false");
				if (callBack != null) {
					callBack.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
