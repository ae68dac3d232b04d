// Small working replacement for xUtils 2's HttpException, written for this project: what
// RequestCallBack.onFailure receives when a request fails.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
