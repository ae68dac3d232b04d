// Small working replacement for xUtils 2's RequestCallBack, written for this project: onStart runs
// on the calling thread, onSuccess/onFailure on the main thread (see HttpUtils.send).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	// Overridden by some callers; this replacement does not report progress.
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
