/*
 * AccessWebUtil sends a map as a UTF-8 form POST and returns the whole reply body as text, or null
 * on any exception. loadData runs that call in an AsyncTask, with an optional loading dialog. On
 * the UI thread it then reads the JSON code. "0" passes any flags plus resultData to the listener;
 * "90002" logs out and opens LoginActivity; any other code shows the server's message when
 * showMessage is set. The int-flag overload uses the listener given to the constructor, and the
 * other overload takes one directly.
 */
package com.belleren.baoyanghuimerchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.ui.LoginActivity;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求：表单 POST，同步取回字符串；loadData 在后台请求并把 resultData 交给界面
 */
public class URLClientUtil {

	/**
	 * 请求成功后回调；hasParam 表示是否带回了 resultData（此时 obj 的最后一项即 resultData）
	 */
	public interface InitViewListener {
		void initView(boolean hasParam, Object... obj);
	}

	/**
	 * Set only by the one-argument constructor; with the no-argument one it is null, and a code
	 * "0" reply to the int-flag overload then throws inside the try and is only logged.
	 */
	private InitViewListener listener;

	public URLClientUtil() {
	}

	public URLClientUtil(InitViewListener listener) {
		this.listener = listener;
	}

	/** POST 表单，返回应答文本；网络失败时返回 null */
	public static String AccessWebUtil(Map<String, String> param, String url) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : param.entrySet()) {
				// '&' goes only between pairs; a null value is sent as an empty string, and pair
				// order follows the map's iteration.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s to read; either timeout ends in the null return below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Codes of 400 and up read the error body, so the server's error text comes back
			// instead of null; with no error body the read throws and the result is null.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				result.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			return result.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, from encoding to reading, becomes null, which loadData shows as no
			// network.
			e.printStackTrace();
			return null;
		}
	}

	/** 结果交给构造时给的监听器，flag 作为第一项回传 */
	public void loadData(Context context, Map<String, String> param, String url, boolean showDialog,
			boolean showMessage, int flag) {
		// The int is boxed as the only flag, so the listener gets it as obj[0] and resultData, if
		// any, as obj[1].
		loadData(context, param, url, showDialog, showMessage, listener, flag);
	}

	public void loadData(Context context, Map<String, String> param, String url, boolean showDialog,
			boolean showMessage, InitViewListener initViewListener) {
		// No flags, so resultData is obj[0] when present.
		loadData(context, param, url, showDialog, showMessage, initViewListener, new Object[0]);
	}

	private void loadData(final Context context, final Map<String, String> param, final String url,
			boolean showDialog, final boolean showMessage, final InitViewListener initViewListener,
			final Object... flag) {
		// The dialog exists only when asked for and is dismissed in onPostExecute before any
		// result handling, whatever the reply.
		final LoadingDialog dialog = showDialog ? new LoadingDialog(context, R.style.dialogNeed, "加载中...") : null;
		if (dialog != null) {
			dialog.show();
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return AccessWebUtil(param, url);
			}

			@Override
			protected void onPostExecute(String result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// null means no reply at all; nothing else runs and the listener is not called.
				if (result == null) {
					if (showMessage) {
						BaseUtil.showToast(context, "网络未连接");
					}
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A reply without "code", or text that isn't JSON, throws into the catch below
					// and nothing is shown.
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						JSONObject resultData = jsonObject.optJSONObject("resultData");
						// Flag 3 with resultData gives {3, resultData} and hasParam true; without
						// resultData it gives {3} and hasParam false.
						Object[] obj = new Object[flag.length + (resultData == null ? 0 : 1)];
						System.arraycopy(flag, 0, obj, 0, flag.length);
						if (resultData != null) {
							obj[flag.length] = resultData;
						}
						initViewListener.initView(resultData != null, obj);
					} else if (code.equals("90002")) {
						// Code 90002 ends the session and starts LoginActivity even when
						// showMessage is false; an Activity context is finished, so its screen
						// closes.
						MApplication.getInstance().logout(true);
						context.startActivity(new Intent(context, LoginActivity.class));
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					} else if (showMessage) {
						// A missing "message" key throws here and is only logged.
						BaseUtil.showToast(context, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
