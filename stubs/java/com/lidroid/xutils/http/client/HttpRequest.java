// Small working replacement for xUtils 2's HttpRequest, written for this project: only the
// HttpMethod values HttpUtils.send handles.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
