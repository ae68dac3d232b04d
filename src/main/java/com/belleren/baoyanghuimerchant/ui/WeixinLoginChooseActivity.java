/*
 * Shown when a WeChat unionid has no linked merchant account. The user can either register a new
 * account that carries the unionid or bind the unionid to an existing account by name and
 * password. Registration runs as a child screen, and its RESULT_OK closes this one. Binding posts
 * to the bindings URL. On success it stores the returned ids and chat credentials in MApplication,
 * starts the chat login and the push binding, and then finishes. The unionid is read from the
 * launching intent in onCreate and used by both paths.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.ui.msg.LoginChatTask;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 微信未绑定商户账号时：注册新账号（带 unionid），或输入已有账号密码绑定后登录
 */
@ContentView(R.layout.activity_weixin_login_choose)
public class WeixinLoginChooseActivity extends BaseActivity {
	@ViewInject(R.id.title1_txt)
	private TextView title;
	@ViewInject(R.id.et_account)
	private EditText accountEdit;
	@ViewInject(R.id.et_password)
	private EditText passwordEdit;

	private String unionid;

	/**
	 * Request code for the registration screen, checked in onActivityResult.
	 */
	public static final int registRequest = 1;

	@OnClick(R.id.layout_back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.btn_regist)
	public void regist(View view) {
		Intent intent = new Intent(this, RegistActivity.class);
		intent.putExtra("unionid", unionid);
		startActivityForResult(intent, registRequest);
	}

	@OnClick(R.id.btn_bind)
	public void bind(View view) {
		// Only the account is trimmed, and the password is sent exactly as typed.
		String account = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		// The checks run in order, so an empty account is reported before an empty password, and
		// no request is sent in either case.
		if (TextUtils.isEmpty(account)) {
			BaseUtil.showToast(this, "用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			BaseUtil.showToast(this, "密码不能为空");
		} else {
			bindAccount(account, password);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("微信登录");
		unionid = getIntent().getStringExtra("unionid");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册时已带上 unionid，回到登录页后用微信登录即可
		if (requestCode == registRequest && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * 把 unionid 绑定到已有账号，成功后按微信登录保存会话
	 */
	private void bindAccount(String account, String password) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("operate", "POST"));
		list.add(new BasicNameValuePair("request_content", "weixin_login"));
		list.add(new BasicNameValuePair("unionid", unionid));
		list.add(new BasicNameValuePair("merchant_name", account));
		list.add(new BasicNameValuePair("password", password));
		list.add(new BasicNameValuePair("user_type", "1"));
		RequestParams params = new RequestParams();
		params.addBodyParameter(list);
		// The signature covers every pair in list, so all fields must be added before this call.
		params.addBodyParameter("sign", StringUtil.getSignString(list, ""));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.WeixinBindingsUrl, params,
				new RequestCallBack<String>() {
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(WeixinLoginChooseActivity.this,
								R.style.dialogNeed, "绑定中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						myDialog.dismiss();
						BaseUtil.showToast(WeixinLoginChooseActivity.this, "网络未连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						myDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Any code other than 0 shows the server message and leaves the screen
							// open for another try.
							if (jsonObject.getString("code").equals("0")) {
								JSONObject resultData = jsonObject.getJSONObject("resultData");
								MApplication app = MApplication.getInstance();
								String merchantId = resultData.getString("merchantId");
								String chatPassword = resultData.optString("easemobPassword");
								// The ids are stored before the chat login below, which reads the
								// chat user id and password from MApplication.
								app.setUserId(resultData.getString("userId"));
								app.setUserCode(resultData.getString("usercode"));
								app.setMerchantId(merchantId);
								// Chat credentials are set only when the reply has a non-empty
								// easemobPassword. The chat user id is the merchant id with an m
								// in front, so merchant 1024 gives m1024.
								if (!TextUtils.isEmpty(chatPassword)) {
									app.setToken(resultData.optString("accessToken"));
									app.setChatPassword(chatPassword);
									app.setChatUserID("m" + merchantId);
									app.setIsLoginChatServie("false");
								}
								// false with no callback logs in without opening a chat, so the
								// login result only updates the login flag.
								new LoginChatTask(WeixinLoginChooseActivity.this, null)
										.chatServiceLogin(false);
								Utils.bindBaiduPush(WeixinLoginChooseActivity.this, null, null, null);
								// 回到登录页，已登录时它会进入主界面
								finish();
							} else {
								BaseUtil.showToast(WeixinLoginChooseActivity.this,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							// A malformed reply or a missing required field is only printed, and
							// the screen stays open.
							e.printStackTrace();
						}
					}
				});
	}
}
