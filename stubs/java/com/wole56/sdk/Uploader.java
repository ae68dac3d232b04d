// Stand-in for the 56 video SDK, for this project: no network. An upload of an existing file is
// kept in Video's in-memory list under the info's "sid"; the callback runs on a background
// thread (progress 100, then {"videoId": id}), or onFail when the file is missing.
package com.wole56.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

public class Uploader {

	public interface UploadCallback {
		void onSuccess(String info);

		void onProgress(int progress);

		void onFail(String info);
	}

	public static void uploadVideo(Context context, final String path, final JSONObject info,
			final UploadCallback callback) {
		new Thread() {
			public void run() {
				if (path == null || !new File(path).exists()) {
					callback.onFail("file not found");
					return;
				}
				String vid = Video.add(info.optString("sid"), info.optString("title"), path);
				callback.onProgress(100);
				callback.onSuccess("{\"videoId\":\"" + vid + "\"}");
			}
		}.start();
	}
}
