/*
 * Settings screen for the merchant app that switches within one activity between the settings list
 * and an inline feedback form. Taps on list rows open merchant info, the about screen or a version
 * check. The contact row first asks the server for a service account and then opens a chat, logs
 * into chat, or sends the user to login. Choosing feedback replaces the content view, sets
 * isFeedBack and wires up the editor. The back key, the back button or a successful send restores
 * the settings layout and calls initView again, so every view field is bound to the new views.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.ui.msg.LoginChatTask;
import com.belleren.baoyanghuimerchant.ui.widget.VisionCheck;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mMerchantInfo;
	private RelativeLayout mFeedBack;
	private RelativeLayout mRating;
	private RelativeLayout mVersion;
	private RelativeLayout mAbout;
	private TextView mTvVersion;
	private TextView mTvText = null;
	private EditText mFeedBackEdit = null;
	/**
	 * Limit in calculateLength units, so 200 allows up to 400 ASCII characters or 200 other
	 * characters.
	 */
	private static final int MAX_COUNT = 200;
	/**
	 * True only while the feedback layout is on screen; onKeyDown checks it to decide whether back
	 * returns to settings or gets the default handling.
	 */
	private boolean isFeedBack;
	private RelativeLayout mContact;
	/**
	 * Looks up the same id as mContact; this field is the one given the click listener.
	 */
	private RelativeLayout  rl_contact;
	/**
	 * Recreated on every initView call, so each return to the settings layout gets a new client.
	 */
	URLClientUtil clientUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Must run after every setContentView(activity_setting), because the lookups and listeners
	 * bind to whatever layout is current.
	 */
	private void initView() {
		findViewById(R.id.set_back_ll).setVisibility(View.GONE);
		mMerchantInfo = (RelativeLayout) findViewById(R.id.rl_merchantinfo);
		mFeedBack = (RelativeLayout) findViewById(R.id.rl_feedback);
		mRating = (RelativeLayout) findViewById(R.id.rl_give_rating);
		mVersion = (RelativeLayout) findViewById(R.id.rl_version);
		mAbout = (RelativeLayout) findViewById(R.id.rl_about);
		mContact = (RelativeLayout) findViewById(R.id.rl_contact);
		mTvVersion = (TextView) findViewById(R.id.tv_version);
		rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
		// If the package lookup throws, the version text keeps its value from the layout.
		try {
			mTvVersion.setText("V " + getVersionName());
		} catch (Exception e) {
		}
		mMerchantInfo.setOnClickListener(this);
		mVersion.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mFeedBack.setOnClickListener(this);
		rl_contact.setOnClickListener(this);
		clientUtil=new URLClientUtil();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back_ll:
			finish();
			break;
		case R.id.rl_merchantinfo:
			Intent intent = new Intent(this, MerchartBasicInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.rl_feedback:
			// Swaps the whole layout in this same activity; the settings views held in fields are
			// detached until initView runs again.
			setContentView(R.layout.layout_feedback);
			isFeedBack = true;
			mFeedBackEdit = (EditText) findViewById(R.id.et_feedback);
			mFeedBackEdit.addTextChangedListener(mTextWatcher);
			// Moves the cursor to the end of the existing text, which is position 0 on a freshly
			// inflated empty field.
			mFeedBackEdit.setSelection(mFeedBackEdit.length());
			mTvText = (TextView) findViewById(R.id.tv_feedbacak);
			// Must follow the setContentView above, because the back and send ids exist only in
			// the feedback layout.
			feedBackOncLick();
			break;
		case R.id.rl_version:
			VisionCheck visionCheck = new VisionCheck(this);
			visionCheck.checkVision(true);
			break;
		case R.id.rl_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.rl_contact:
			toCustomerService();
			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Sends a signed GET for the service account. In the callback, a missing field of the four
	 * read throws JSONException, which is caught, so nothing opens. With no merchant id the user
	 * is sent to login. With chat credentials set and the login flag "true", ChatActivity opens.
	 * Otherwise LoginChatTask gets the config "chat#m" + account + "#" + place + "#" + icon; for
	 * example account 123, place A and icon i give "chat#m123#A#i".
	 */
	private void toCustomerService(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content","get_service_account");
		// The signature is computed over the entries already in the map, so it has to be added
		// last.
		param.put("sign", StringUtil.getSignString(param, ""));
		clientUtil.loadData(SettingActivity.this,param,Constant.CommonsUrl,true,true,new URLClientUtil.InitViewListener() {
			
			@Override
			public void initView(boolean hasParam, Object... obj) {
				
				JSONObject jsonObject=(JSONObject) obj[0];
				try {
					String serviceAccount=jsonObject.getString("serviceAccount");
					String accountType=jsonObject.getString("accountType");
					String placeName=jsonObject.getString("placeName");
					String iconName=jsonObject.getString("iconName");
					if(!TextUtils.isEmpty(MApplication.getInstance().getMerchantId())){
						//登录过聊天
						if(MApplication.getInstance().getChatUserID()!=null&&MApplication.getInstance().getChatPassword()!=null
								&&!TextUtils.isEmpty(MApplication.getInstance().getIsLoginChatServie())
								&&"true".equals(MApplication.getInstance().getIsLoginChatServie())
								){
							Intent intent=new Intent(SettingActivity.this,ChatActivity.class);
							intent.putExtra("headIcon", iconName);
							// The chat peer id is the service account with an "m" prefix, matching
							// the prefix used in the LoginChatTask config below.
							intent.putExtra("userId", "m"+serviceAccount);
							intent.putExtra("nick", placeName);//显示的昵称
							intent.putExtra("fromFlag","SettingActivity");
							SettingActivity.this.startActivity(intent);
						}else{
							//重新登录聊天账户
							if(!TextUtils.isEmpty(MApplication.getInstance().getMerchantId())){
								LoginChatTask task=new LoginChatTask(SettingActivity.this,null);
								task.setConfig("chat#m"+serviceAccount+"#"+placeName+"#"+iconName);
								task.chatServiceLogin(true);	
							}
						}
					}else{
						//登录
						startActivity(new Intent(SettingActivity.this, LoginActivity.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		});
	}

	/**
	 * Clicking back restores the settings layout the same way onKeyDown does; clicking send
	 * submits the current text.
	 */
	private void feedBackOncLick() {
		findViewById(R.id.feedback_back_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setContentView(R.layout.activity_setting);
						isFeedBack = false;
						initView();
					}
				});
		findViewById(R.id.tv_feedback_send).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendFeedBack();
					}
				});
	}

	/**
	 * While feedback is shown, back restores settings without calling super, so the activity stays
	 * open. Back on the settings screen goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isFeedBack) {
				setContentView(R.layout.activity_setting);
				isFeedBack = false;
				initView();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// Keys other than back are not passed to super.
		return false;
	}

	/**
	 * Empty text only shows a prompt. Otherwise it posts the feedback with the user code and
	 * customer id. Code "0" shows success and returns to settings. Code "90002" opens login. Any
	 * other code toasts the server's message. An unparsable or null response shows the failure
	 * toast.
	 */
	private void sendFeedBack() {
		if (TextUtils.isEmpty(mFeedBackEdit.getText())) {
			showMsg("请填写内容");
		} else {
			// Read on the UI thread before the task starts, because doInBackground must not touch
			// the EditText.
			final String feedback = mFeedBackEdit.getText().toString();
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("operate", "POST");
					param.put("request_content", "add_feedback");
					param.put("feedback", feedback);
					param.put("usercode",
							MApplication.getInstance().getUserCode());
					param.put("customer_id",
							MApplication.getInstance().getUserId_2());
					// Signature added last so it covers every other parameter.
					param.put("sign", StringUtil.getSignString(param, ""));
					return URLClientUtil.AccessWebUtil(param,
							Constant.FeedBackUrl);
				}

				@Override
				protected void onPostExecute(String resultStr) {
					try {
						JSONObject jsonObject = new JSONObject(resultStr);
						String code = jsonObject.getString("code");
						if (code.equals("0")) {
							showMsg("反馈成功！");
							setContentView(R.layout.activity_setting);
							isFeedBack = false;
							initView();
						} else if (code.equals("90002")) {// 未登录或登陆失效
							startActivity(new Intent(SettingActivity.this,
									LoginActivity.class));
						} else {
							BaseUtil.showToast(SettingActivity.this,
									jsonObject.getString("message"));
						}
					} catch (Exception e) {
						showMsg("initData请求失败，请稍后重试");
						e.printStackTrace();
					}
				}
			}.execute();

		}
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Characters with codes 1 to 126 count 0.5 each; all others, including 0 and 127 and above,
	 * count 1. The sum is rounded half up. For example, "abc" gives 1.5, which rounds to 2, and
	 * "ab中" gives 0.5 + 0.5 + 1 = 2.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	private void setLeftCount() {
		// Shows the remaining allowance, for example 198 after typing "ab中".
		mTvText.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}

	private long getInputCount() {
		return calculateLength(mFeedBackEdit.getText().toString());
	}

	/**
	 * Keeps the editor within MAX_COUNT by trimming text at the cursor after each change, then
	 * refreshes the remaining-count label.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mFeedBackEdit.getSelectionStart();
			editEnd = mFeedBackEdit.getSelectionEnd();
			// Detached while s is edited so the deletions below do not re-enter this callback; it
			// is reattached afterwards.
			mFeedBackEdit.removeTextChangedListener(mTextWatcher);
			// Each pass deletes from one character before the cursor to the selection end and
			// moves the cursor back one. Over-limit input is therefore removed just before the
			// cursor until the count is at most 200.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mFeedBackEdit.setSelection(editStart);
			mFeedBackEdit.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}
	};

	/**
	 * Reads versionName for this app's own package; initView catches any exception it throws.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

}
