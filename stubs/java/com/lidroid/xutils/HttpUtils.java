// Small working replacement for xUtils 2's HttpUtils, written for this project: send() calls
// onStart at once, runs the request with HttpURLConnection on a background thread and delivers
// onSuccess/onFailure on the main looper.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	private static final String BOUNDARY = "----xutilsReplacementBoundary";

	/**
	 * Nothing is returned here, unlike xUtils, whose send gives back an HttpHandler that can
	 * cancel the request. onLoading is never called, so no upload or download progress reaches the
	 * callback.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		callBack.onStart();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				Exception error = null;
				try {
					result = request(method, url, params);
				} catch (Exception e) {
					error = e;
				}
				final String body = result;
				final Exception failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<String>(body));
						} else {
							callBack.onFailure(new HttpException(failure), String.valueOf(failure.getMessage()));
						}
					}
				});
			}
		}).start();
	}

	private static String request(HttpMethod method, String url, RequestParams params) throws Exception {
		String query = params == null ? "" : encode(params.queryStringParams);
		if (method == HttpMethod.GET && params != null && !params.bodyParams.isEmpty()) {
			query = query.isEmpty() ? encode(params.bodyParams) : query + "&" + encode(params.bodyParams);
		}
		if (!query.isEmpty()) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method.name());
		if (method == HttpMethod.POST && params != null) {
			conn.setDoOutput(true);
			if (params.fileParams.isEmpty()) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(encode(params.bodyParams).getBytes("UTF-8"));
				out.close();
			} else {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				for (NameValuePair pair : params.bodyParams) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
					out.write(String.valueOf(pair.getValue()).getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
				for (Map.Entry<String, File> entry : params.fileParams.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + entry.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(entry.getValue());
					copy(in, out);
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
		}
		int code = conn.getResponseCode();
		if (code >= 300) {
			conn.disconnect();
			throw new Exception("HTTP " + code + " " + conn.getResponseMessage());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, bytes);
		in.close();
		conn.disconnect();
		return new String(bytes.toByteArray(), "UTF-8");
	}

	private static String encode(List<NameValuePair> pairs) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null) {
				sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
