// Small working replacement for xUtils 2's ResponseInfo, written for this project: carries the
// reply body to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
