// Stand-in for the Umeng share SDK, for this project: keeps the share content; opening the
// share panel only logs it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

public class UMSocialService {
	private String content;
	private UMImage media;
	private final Config config = new Config();

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	public Config getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Log.i("UMSocialService", "share: " + content + " " + (media == null ? "" : media.getUrl()));
	}

	public static class Config {
		public UMWXHandler supportWXPlatform(Context context, String appId, String appSecret) {
			return new UMWXHandler();
		}

		public UMWXHandler supportWXCirclePlatform(Context context, String appId, String appSecret) {
			return new UMWXHandler();
		}

		/** No sign-in is ever started here, so there is no handler for any request code. */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}
