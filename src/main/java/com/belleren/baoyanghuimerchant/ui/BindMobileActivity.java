/*
 * Lets a merchant change the mobile number bound to the account: the user enters a number,
 * requests an SMS captcha, then submits the number and captcha together. getVerification checks
 * the number, starts a 120-second countdown on the captcha button and fetches the captcha in the
 * background. bindMobile sends the change, signed with the merchant id passed in by the launching
 * Intent. The countdown runs on a Timer thread that posts messages to a main-thread Handler; only
 * the Handler touches the button, and it shares the countdown field with the timer task. Both
 * network calls treat code 0 as success and code 90002 as a prompt to log in.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改手机号
 * 
 */
@ContentView(R.layout.activity_bind_mobile)
public class BindMobileActivity extends BaseActivity {
	@ViewInject(R.id.et_bind_phonenum)
	private EditText mobile;
	@ViewInject(R.id.et_bindmobile_verification)
	private EditText verification;
	@ViewInject(R.id.tv_bindmobile_verification)
	private TextView mTextVerification;
	@ViewInject(R.id.et_bind_pwd)
	private EditText newPwdEdit;
	/**
	 * Both are read from the launching Intent in onCreate. merchant_id is also the signing key and
	 * the last path segment of the update URL.
	 */
	private String merchant_id;
	private String userCode;

	/**
	 * Seconds left on the captcha button. The Handler shows this value and then decrements it on
	 * each tick, and restores it to 120 when the countdown ends.
	 */
	private int countdown = 120;

	/**
	 * Created lazily by doCountdown and cleared by the Handler when the countdown finishes, so a
	 * later captcha request builds a fresh timer and task.
	 */
	Timer timer;
	TimerTask timerTask;

	@OnClick(R.id.tv_bindmobile_verification)
	private void getVerification(View view) {
		getVerification();
	}
	
	@OnClick(R.id.layout_back)
	private void back(View view){
		setResult(101);
		finish();
	}

	@OnClick(R.id.btn_bind_mobile)
	private void request(View view) {
		// Only emptiness is checked here; the 11-character length check is done only in
		// getVerification.
		if (TextUtils.isEmpty(mobile.getText())) {
			showMsg("请输入手机号");
			return;
		}
		if (TextUtils.isEmpty(verification.getText())) {
			showMsg("请输入验证码");
			return;
		}
		bindMobile();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		merchant_id = getIntent().getStringExtra("merchantId");
		userCode = getIntent().getStringExtra("usercode");
	}

	public void getVerification() {

		String phone = mobile.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			showMsg("请输入手机号!");
			return;
		}

		else if (phone.length() != 11) {
			showMsg("不正确的手机号码");
			return;
		}
		// The countdown starts before the request is sent, so the button stays locked even if the
		// request later fails.
		doCountdown();

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content", "get_mobile_captcha");
				param.put("mobile", mobile.getText().toString());
				param.put("use_type", "1");
				// The signature is computed over the four fields above with an empty key, and sign
				// is added last so it is not part of its own input.
				param.put("sign", StringUtil.getSignString(param, ""));
				return URLClientUtil.AccessWebUtil(param,
						Constant.CommonsUrl);
			}

			@Override
			protected void onPostExecute(String resultStr) {

				try {
					// A reply that is not valid JSON, or that lacks code or message, ends in the
					// catch block and shows the generic failure toast.
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					jsonObject.getString("message");

					if (code.equals("0")) {
						showMsg("已发送");

					} else if (code.equals("90002")) {// 90002代表没有登录
						startActivity(new Intent(BindMobileActivity.this,
								LoginActivity.class));
					} else {
						showMsg(jsonObject.getString("message"));
					}
				} catch (Exception e) {
					showMsg("请求失败，请稍后重试");
					e.printStackTrace();
				}
			}

		}.execute();
	}

	public void bindMobile() {
		new AsyncTask<Void, Void, String>() {
			LoadingDialog loadingDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog = new LoadingDialog(BindMobileActivity.this,
						R.style.dialogNeed, "提交中...");
				loadingDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("operate", "PUT");
				param.put("request_content", "modify_merchant_mobile");
				param.put("usercode", userCode);
				param.put("mobile", mobile.getText().toString());
				param.put("captcha", verification.getText().toString());
				param.put("merchant_id", merchant_id);
				// Unlike the captcha request, this signature is keyed with merchant_id, which is
				// also appended after a slash to the server URL.
				param.put("sign", StringUtil.getSignString(param, merchant_id));
				return URLClientUtil.AccessWebUtil(param,
						Constant.MerchantsServerUrl + "/" + merchant_id);
			}

			@Override
			protected void onPostExecute(String resultStr) {
				Log.d("----------------bind mobile", resultStr);

				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						finish();
						finish();
					} else if (code.equals("90002")) {// 90002代表没有登录
						startActivity(new Intent(BindMobileActivity.this,
								LoginActivity.class));
					} else {
						showMsg(jsonObject.getString("message"));
					}
					// The dialog is dismissed on the normal path, and the catch block dismisses it
					// too, so it closes whether parsing succeeds or throws.
					loadingDialog.dismiss();
				} catch (Exception e) {
					loadingDialog.dismiss();
					showMsg("请求失败，请稍后重试");
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Created during construction on the main thread, so messages sent from the timer thread are
	 * handled on the UI thread. Message 0 shows the current count and then decrements it: a
	 * countdown of 120 displays 120 and leaves 119. Message 1 stops the timer, clears both
	 * references and restores the button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mTextVerification.setClickable(false);
				mTextVerification.setText(String.valueOf(countdown--) + "");
				mTextVerification.setBackgroundColor((getResources()
						.getColor(R.color.grey_ligth)));

				break;

			case 1:
				timer.cancel();
				timer = null;
				timerTask = null;
				mTextVerification.setClickable(true);
				mTextVerification.setText("获取验证码");
				mTextVerification.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.common_btn_selector));
				countdown = 120;
				break;

			default:
				break;
			}
		}
	};

	private void doCountdown() {

		if (timer == null) {
			timer = new Timer(true);
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the timer thread once per second, starting immediately. It only
					// reads countdown and leaves every change to the Handler; once the count
					// reaches 0, the next tick sends message 1.
					if (countdown > 0) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}

				}
			};
		}

		timer.schedule(timerTask, 0, 1000);

	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no further ticks post to the Handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
