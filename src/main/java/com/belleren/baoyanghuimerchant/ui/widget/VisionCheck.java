/*
 * Asks the server for the latest app version and compares its versionCode with the installed
 * package's. When the server's code is higher, it opens a dialog whose download button hands the
 * URL to an app that handles ACTION_VIEW. Otherwise it toasts that the app is current, and only
 * when showTip is set. The request goes through URLClientUtil.loadData, so the comparison runs in
 * its callback on the UI thread, and only after a reply with code "0".
 */
package com.belleren.baoyanghuimerchant.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本检查：向服务器取最新版本，比本机新时提示下载，否则说明已是最新版本
 */
public class VisionCheck {

	private Activity mActivity;

	public VisionCheck(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param showTip 为 true 时显示加载框、网络错误和“已是最新版本”
	 */
	public void checkVision(final boolean showTip) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_app_version");
		// sign is computed before it is put, so the map given to getSignString holds only the
		// operate and request_content entries.
		param.put("sign", StringUtil.getSignString(param, ""));
		// showTip sets both the loading dialog and the failure toasts, so a silent check shows
		// nothing unless an update exists.
		new URLClientUtil().loadData(mActivity, param, Constant.CommonsUrl, showTip, showTip, new URLClientUtil.InitViewListener() {
			@Override
			public void initView(boolean hasParam, Object... obj) {
				try {
					// No flags are passed, so resultData is obj[0]; a reply without resultData
					// leaves obj empty, and this index throws into the catch below.
					JSONObject json = (JSONObject) obj[0];
					int versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
					// An equal or lower server code counts as current: server 12 and installed 12
					// give only the toast.
					if (json.getInt("versionCode") > versionCode) {
						showUpdate(json.getString("versionName"), json.getString("downloadUrl"));
					} else if (showTip) {
						BaseUtil.showToast(mActivity, "已是最新版本");
					}
				} catch (Exception e) {
					// A missing key in the reply or a package lookup failure ends the check with
					// just a printed stack trace.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The "以后再说" button has no listener, so it only closes the dialog.
	 */
	private void showUpdate(String versionName, final String downloadUrl) {
		new AlertDialog.Builder(mActivity).setTitle("发现新版本")
				.setMessage("最新版本 V" + versionName + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
