// Small working replacement for xUtils 2's RequestParams, written for this project: body fields
// (strings and files) and query-string fields for HttpUtils.send.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	public final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	public final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	public final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}
}
