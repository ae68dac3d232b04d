/*
 * Receives WeChat's callback after a share or sign-in and, for a successful sign-in, trades the
 * returned code for a merchant session on the server. onCreate builds the WeChat API and hands it
 * the launching intent, which leads to onResp; cancellations, denials and unknown errors show a
 * toast and close, while a successful share just closes. weixin_login posts a signed request, and
 * on reply either opens WeixinLoginChooseActivity with a unionid when binding is needed or stores
 * the ids through saveToApp, then starts chat login and push binding before closing.
 */
package com.belleren.baoyanghuimerchant.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.view.WXCallbackActivity;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.ui.WeixinLoginChooseActivity;
import com.belleren.baoyanghuimerchant.ui.msg.LoginChatTask;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 微信登录
 * 
 */

public class WXEntryActivity extends WXCallbackActivity implements
		IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constant.wxAppId);
		// Dispatches the intent WeChat launched this screen with to onReq or onResp on this
		// object; without it no result is processed.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Holds the string resource id for the toast; it stays 0 on success, where no toast is
		// shown.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// A share's success only closes this screen; a sign-in's (a SendAuth.Resp) sends its
			// code to the server below.
			if (!(resp instanceof SendAuth.Resp)) {
				this.finish();
				break;
			}
			SendAuth.Resp sendResp = (SendAuth.Resp) resp;
			weixin_login(sendResp.code);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		default:
			result = R.string.errcode_unknown;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		}
		// Logs the error code after every branch, including those that have already called finish.
		Log.d("------wx login code111", resp.errCode + "");

	}

	private void weixin_login(String code) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// These four pairs are signed together by getSignString and the signature is added as a
		// separate sign field, so changing any pair here also changes the signature.
		list.add(new BasicNameValuePair("operate", "POST"));
		list.add(new BasicNameValuePair("request_content",
				"weixin_login"));
		list.add(new BasicNameValuePair("code", code));
		list.add(new BasicNameValuePair("user_type", "1"));

		RequestParams params = new RequestParams();
		params.addBodyParameter(list);
		params.addBodyParameter("sign",
				StringUtil.getSignString(list, ""));
		HttpUtils httpUtil = new HttpUtils();

		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.WeixinBindingsUrl,
				params, new RequestCallBack<String>() {
					// Created in onStart and dismissed in onFailure or onSuccess, so both handlers
					// rely on onStart having run first.
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(WXEntryActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();

					}

					@Override
					public void onFailure(HttpException exception,
							String errorMsg) {
						// Unlike the success paths, this does not finish the activity, so the
						// screen stays open after a network failure.
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// A code of "0" means the server accepted the WeChat code; any other
							// value shows the server's message and closes.
							if (code.equals("0")) {
								JSONObject merchantJSON = jsonObject
										.getJSONObject("resultData");
								int isNeedBinding = merchantJSON
										.getInt("isNeedBinding");
								// When isNeedBinding is 1, no session is stored; the unionid is
								// handed to WeixinLoginChooseActivity instead.
								if (isNeedBinding == 1) {
									String unionid = merchantJSON
											.getString("unionid");
									Intent intent = new Intent(
											WXEntryActivity.this,
											WeixinLoginChooseActivity.class);
									intent.putExtra("unionid", unionid);
									startActivity(intent);
									WXEntryActivity.this.finish();
								} else {
									// 微信登录成功 获得在线客服的用户id和密码
									String chatToken = "";
									String chatPas = "";
									try {
										chatPas = merchantJSON
												.getString("easemobPassword");
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										chatToken = merchantJSON
												.getString("accessToken");
									} catch (Exception e) {
										e.printStackTrace();
									}
									// userId, usercode and merchantId are required; a missing one
									// throws to the outer catch, which shows the retry message and
									// closes.
									saveToApp(
											merchantJSON
													.getString("userId"),
											merchantJSON
													.getString("usercode"),
											merchantJSON
													.getString("merchantId"),
											chatPas, chatToken);

									// 登录微聊
									new LoginChatTask(WXEntryActivity.this, null)
											.chatServiceLogin(false);
									// 与百度推送绑定
									Utils.bindBaiduPush(WXEntryActivity.this,
											null, null, null);

									WXEntryActivity.this.finish();

								}
							} else {
								showMsg(message);
								WXEntryActivity.this.finish();
							}
						} catch (Exception e) {
							Log.d("-------------", e.toString());
							showMsg("请求失败，请稍后重试");
							WXEntryActivity.this.finish();
						}
						// Reached on every success-callback outcome because the catch above
						// catches parse errors, so the dialog always closes.
						myDialog.dismiss();
					}
				});
	}

	private void saveToApp(String uesrId, String usercode, String merchantId,
			String chatPassword, String chatToken) {
		MApplication.getInstance().setUserId(uesrId);
		MApplication.getInstance().setUserCode(usercode);
		MApplication.getInstance().setMerchantId(merchantId);
		// 在保存微聊客服的id和password
		if (!TextUtils.isEmpty(chatPassword)) {
			MApplication.getInstance().setToken(chatToken);
			MApplication.getInstance().setChatPassword(chatPassword);
			// The chat user id is the merchant id prefixed with m, so merchantId 42 gives m42.
			MApplication.getInstance().setChatUserID("m" + merchantId);
			// Marks the chat service as not yet logged in, stored as the string "false" rather
			// than a boolean.
			MApplication.getInstance().setIsLoginChatServie("false");
		}

	}

	/**
	 * Short toast used for network failures and for server or parse errors.
	 */
	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
