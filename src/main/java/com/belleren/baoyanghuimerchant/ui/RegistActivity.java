/*
 * A merchant registration screen that collects a long form, checks it field by field, turns the
 * entered address into coordinates with the AMap geocoder, and then posts everything to the
 * merchants server. Submitting runs onSubmit, which snapshots the form into fields and validates
 * them; getLacation starts the geocode; onGeocodeSearched reads those same fields and passes them
 * to submit. Region, business items and car brands come back from picker screens through
 * onActivityResult, and the chosen business names decide in onResume whether the brand row is
 * shown. A separate path requests an SMS captcha, and a Timer feeding a Handler turns the button
 * into a countdown.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.MerchantInfo;
import com.belleren.baoyanghuimerchant.entity.RegionEntity;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener{
	
	/**
	 * Filled by onSubmit from the form and read again later by onGeocodeSearched, so they hold the
	 * values as they were when submit was pressed, not what the user may have typed while the
	 * geocode was pending.
	 */
	String user_id;
	String password;
	String rePassword;
	String corporation_name;
	String email;
	String office_phone;
	String mobile;
	String introduction;
	String area_num;
	String place_type;
	String place_name;
	/**
	 * Reset to empty on every submit and only filled when a region was picked, so the empty-region
	 * check catches a missing pick.
	 */
	String region_id = "";
	String address;
	String linkman;
	String business_item;
	String business_hours;
	
	private EditText nameIdEdit;
	private EditText passwordEdit;
	private EditText rePasswordEdit;
	private EditText companyNameEdit;
	private EditText placeEdit;
	private EditText addressEdit;
	private EditText businessTimeEdit;
	private EditText contactEdit;
	private EditText emailEdit;
	private EditText fixPhoneEdit;
	private EditText fixphoneEdit2;
	private EditText mobileEdit;
	private EditText briefEdit;

	/**
	 * Ids and names returned by the pickers, empty until a pick comes back; businessNames is also
	 * what decides whether the brand row is shown and whether a brand is required.
	 */
	private String busiiseItemIds ="";
	private String businessNames ="";
	private String brandIds ="";
	private String brandNames ="";
	private TextView area_numTxt;
	private TextView businessItemTxt;
	private TextView carBrandsTxt;

	@ViewInject(R.id.brand_layout)
	private RelativeLayout brandLayout;

	@ViewInject(R.id.read_check)
	private CheckBox readCheckBox;
	
	private RegionEntity mRegion;
	
	/**
	 * Request codes that onActivityResult switches on to know which picker answered.
	 */
	public static final int zoneRequest = 1;
	
	public static final int businessItemRequst = 2;
	
	public static final int carBrandRequst = 3;
	private GeocodeSearch geocoderSearch;
	private String regionFullName;

	/**
	 * Set from the first geocode hit and passed on as the gps_location parameter.
	 */
	private String gpsLocation;
	
	@OnClick(R.id.tv_verification)
	private void verification(View view) {
		// Only emptiness and a length of exactly 11 are checked, with no digit check; the
		// countdown starts before the request is sent, so the button is locked whatever the server
		// replies.
		if (TextUtils.isEmpty(mobileEdit.getText().toString()) ) {
			BaseUtil.showToast(this, "手机号不能为空");
		} else

			if (mobileEdit.getText().toString().length()!=11) {
				BaseUtil.showToast(this, "请输入正确的手机号");

		} else{
			doCountdown();
			getVerfication();
		}
	}
	
	@OnClick(R.id.zone_layout)
	public void zone(View view){
		Intent intent = new Intent(this,RegionActivity.class);
		startActivityForResult(intent, zoneRequest);
	}
	
	/**
	 * 选择经营项目
	 * @param view
	 */
	@OnClick(R.id.busiiseItem_layout)
	public void businessItem(View view){
		Intent intent = new Intent(this,BussniseItemActivity.class);
		intent.putExtra("business_ids", busiiseItemIds);
		startActivityForResult(intent, businessItemRequst);
	}
	
	/**
	 * 选择车品牌(清单)
	 * @param view
	 */
	@OnClick(R.id.brand_layout)
	public void brand_layout(View view){
		Intent intent = new Intent(this,CarBrandSelectActivity.class);
		// The current brand ids go out under the key "business_ids", the same key the
		// business-item picker receives.
		intent.putExtra("business_ids", brandIds);
		startActivityForResult(intent, carBrandRequst);
	}
	
	/**
	 * 确认注册
	 * @param view
	 */
	@OnClick(R.id.regist_btn)
	public void onSubmit(View view){
		// Delegates to the private overload that holds the validation chain.
		onSubmit();
	}
	
	@OnClick(R.id.back)
	public void back(View view){
		finish();
	}

	@OnClick(R.id.protocol)
	private void txt(View view){
		startActivity(new Intent(this,ProtocolActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		// A non-empty unionid makes a successful registration set RESULT_OK for the caller before
		// finishing.
		unionid=getIntent().getStringExtra("unionid");
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including the return from the business-item picker, so the brand
		// row appears as soon as a chosen name contains "4S" and hides again when none does.
		if (businessNames.contains("4S")) {
			brandLayout.setVisibility(View.VISIBLE);
		}else{
			brandLayout.setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	
	private void initView(){
		
		((TextView) findViewById(R.id.title1_txt)).setText("注册");
		
		nameIdEdit = (EditText) findViewById(R.id.name_id_txt);
		passwordEdit = (EditText) findViewById(R.id.code_edit);
		rePasswordEdit = (EditText) findViewById(R.id.re_code_edit);
		companyNameEdit = (EditText) findViewById(R.id.company_edit);
		placeEdit = (EditText) findViewById(R.id.place_edit);
		addressEdit = (EditText) findViewById(R.id.place_address_edit);
		businessTimeEdit = (EditText) findViewById(R.id.business_time_edit);
		contactEdit = (EditText) findViewById(R.id.contact_edit);
		emailEdit = (EditText) findViewById(R.id.email_edit);
		fixPhoneEdit = (EditText) findViewById(R.id.et_area_num);
		fixphoneEdit2 = (EditText) findViewById(R.id.et_office_phone);
		mobileEdit = (EditText) findViewById(R.id.phone_edit);
		briefEdit = (EditText) findViewById(R.id.brief_edit);
		area_numTxt = (TextView) findViewById(R.id.area_num_txt);
		businessItemTxt = (TextView) findViewById(R.id.business_item_txt);
		carBrandsTxt = (TextView) findViewById(R.id.brand_txt);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied, so a cancelled pick keeps the earlier selection;
		// super is called only in this branch.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case zoneRequest:
				mRegion = (RegionEntity) data.getSerializableExtra("region");
				// regionFullName is both shown to the user and later used as the city for the
				// geocode query.
				regionFullName = data.getStringExtra("region_full_name");
				if (!TextUtils.isEmpty(regionFullName)) {
					area_numTxt.setText(regionFullName);
				}
				break;
			case businessItemRequst:
				busiiseItemIds = data.getStringExtra("business_ids");
				businessNames = data.getStringExtra("business_names");
				if (!TextUtils.isEmpty(businessNames)) {
					businessItemTxt.setText(businessNames);
				}
				break;
			case carBrandRequst:
				brandIds = data.getStringExtra("brand_ids");
				brandNames = data.getStringExtra("brand_names");
				if (!TextUtils.isEmpty(brandNames)) {
					carBrandsTxt.setText(brandNames);
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	String unionid="";
	
	private void onSubmit(){
		// Snapshot of the form; these fields are what onGeocodeSearched hands to submit once the
		// coordinate arrives.
		user_id = nameIdEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		rePassword = rePasswordEdit.getText().toString().trim();
		corporation_name = companyNameEdit.getText().toString().trim();
		email = emailEdit.getText().toString().trim();
		// The full office number is area code plus number with nothing between, e.g. "010" and
		// "12345678" give "01012345678", while area_num keeps the area code alone.
		office_phone = fixPhoneEdit.getText().toString()+fixphoneEdit2.getText().toString();
		mobile = mobileEdit.getText().toString();
		captcha = mVerification.getText().toString();
		introduction = briefEdit.getText().toString();
		area_num = fixPhoneEdit.getText().toString();
		place_type = "0";
		place_name = placeEdit.getText().toString();
		region_id ="";
		if ( mRegion != null) {
			region_id = mRegion.getRegionId()+"";
		}
		address = addressEdit.getText().toString();
		linkman = contactEdit.getText().toString();
		business_item = busiiseItemIds;
		business_hours = businessTimeEdit.getText().toString();
		// Checks run in a fixed order and only the first failure is shown as a toast; only when
		// every check passes does the geocode lookup start. The password length is measured after
		// trimming, so "12345" fails and any 6 to 16 characters pass.
		if (TextUtils.isEmpty(user_id)) {
			String text = "账号ID未填写";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(password)) {
			String text = "密码未填写";
			BaseUtil.showToast(this, text);
		}else if (password.length()<6||password.length()>16) {
			String text = "密码6-16位数字和字母组成";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(rePassword)) {
			String text = "确认密码未填写";
			BaseUtil.showToast(this, text);
		}else if (!rePassword.equals(password)) {
			String text = "密码前后不一致";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(corporation_name)) {
			String text = "公司名称未填写";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(place_name)) {
			String text = "场所名称未填写";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(region_id)) {
			String text = "场所所在地区未填写";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(address)) {
			String text = "具体地址未填写";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(business_hours)) {
			String text = "营业时间未填写";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(linkman)) {
			String text = "场地联系人未填写";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(email)) {
			String text = "邮箱未填写";
			BaseUtil.showToast(this, text);
		}else if (!isRightEmail(email)) {
			String text = "邮箱格式不正确";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(area_num)) {
			String text = "电话区号未填写";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(fixphoneEdit2.getText().toString())) {
			String text = "固定电话未填写";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(mobile)) {
			String text = "手机号未填写";
			BaseUtil.showToast(this, text);
		}else if (mobile.length()!=11) {
			String text = "不正确的手机号码,请输入11位手机号";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(captcha)) {
			BaseUtil.showToast(this,"验证码不正确");

		}else if (TextUtils.isEmpty(introduction)) {
			String text = "商家简介未填写";
			BaseUtil.showToast(this, text);
		}else if (TextUtils.isEmpty(business_item)) {
			String text = "经营项目未填写";
			BaseUtil.showToast(this, text);
		}else if(!readCheckBox.isChecked()){
			BaseUtil.showToast(this,"请阅读并同意注册协议");
		}else if (businessNames.contains("4S")&&TextUtils.isEmpty(brandNames)) {
			Toast.makeText(this, "品牌名称不能为空！", 1000).show();
		}else{
			// No request is sent here; submission continues in onGeocodeSearched once the address
			// resolves.
			getLacation(address,regionFullName);
		}
	}

	private boolean isRightEmail(String email) {
		Pattern p = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	private void submit(String user_id,String password,String corporation_name,String email,String office_phone,String mobile,String introduction,String area_num,String place_type,
			String place_name,String region_id,String address,String gps_location,String linkman,String business_item,String business_hours,String brand_name){
		// An empty location still sends the request, with "0,0" as the coordinate after the toast.
		if (TextUtils.isEmpty(gps_location)) {
			BaseUtil.showToast(this, "定位失败，请返回");
			gps_location="0,0";
		}
		HttpUtils httpUtil = new HttpUtils();
		// Brand ids are taken from the brandIds field rather than a parameter, while brand names
		// come from the brand_name argument.
		httpUtil.send(HttpRequest.HttpMethod.POST,
				Constant.MerchantsServerUrl,
				MerchantInfo.getApiParamsOfRegist(user_id, password, corporation_name, email, office_phone, mobile, introduction, area_num, place_type, place_name,
						region_id, address, gps_location, linkman, business_item,business_hours, brandIds , brand_name,unionid,captcha),
				new RequestCallBack<String>() {
					// Created in onStart and dismissed on every exit path below: failure, each
					// success branch, or a parse error.
					LoadingDialog loadingDialog;
					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = new LoadingDialog(RegistActivity.this,
								R.style.dialogNeed, "获取中...");
						loadingDialog.show();
					}
					@Override
					public void onFailure(HttpException exception, String message) {
						loadingDialog.dismiss();
						BaseUtil.showToast(RegistActivity.this, "网络断开,请检查网络");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BaseUtil.log("regist", responseInfo.result);
						try {
							JSONObject  jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							// Code "0" finishes the screen; code "90002" opens LoginActivity
							// without finishing; any other code shows the server's message.
							if(code.equals("0")){
								jsonObject.getJSONObject("resultData");
								BaseUtil.showToast(RegistActivity.this, "注册成功");
								if (!TextUtils.isEmpty(unionid)) {
									setResult(RESULT_OK);
								}
								finish();
							}else if (code.equals("90002")) {
								startActivity(new Intent(RegistActivity.this,LoginActivity.class));
							}else{
								BaseUtil.showToast(RegistActivity.this, jsonObject.getString("message"));
							}
							loadingDialog.dismiss();
						} catch (Exception e) {
							BaseUtil.log("catch Exception", e.toString());
							loadingDialog.dismiss();
						}
					}
				});
	}

	private String captcha;



	@ViewInject(R.id.et_verification)
	private EditText mVerification;

	@ViewInject(R.id.tv_verification)
	private TextView verificationBtn;

	/**
	 * The request runs off the UI thread in doInBackground, and onPostExecute parses the reply on
	 * the UI thread.
	 */
	private void getVerfication() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content",
						"get_mobile_captcha");
				param.put("mobile", mobileEdit.getText()
						.toString());
				param.put("use_type", "");
				// The sign is computed from the four entries already in the map, so it has to be
				// put in last.
				param.put("sign", StringUtil.getSignString(param, ""));
				return URLClientUtil.AccessWebUtil(
						param, Constant.CommonsUrl);
			}

			@Override
			protected void onPostExecute(String resultStr) {
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					jsonObject.getString("message");
					if (code.equals("0")) {
						BaseUtil.showToast(RegistActivity.this, "已发送");

					} 
					else if (code.equals("90002")) {
						startActivity(new Intent(RegistActivity.this,LoginActivity.class));
					}else{
						BaseUtil.showToast(RegistActivity.this, jsonObject.getString("message"));
					}

				} catch (Exception e) {
					// Any failure to parse the reply, such as a missing "code" key, is reported as
					// a network problem.
					BaseUtil.showToast(RegistActivity.this, "网络断开,请检查网络");
					e.printStackTrace();
				}
			}
		}.execute();

	}

	Timer timer;
	TimerTask timerTask;


	/**
	 * Seconds left on the captcha button; reset to 120 when the countdown ends.
	 */
	private int countdown = 120;
	/**
	 * Both messages run on the UI thread, so only this handler touches the button. Message 1 stops
	 * the timer and nulls timer and timerTask so the next doCountdown builds fresh ones.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					verificationBtn.setClickable(false); // 设置不可点击
					// The value is shown before it is decremented: the first tick shows 120, and
					// after 120 ticks countdown is 0, so the next tick sends message 1 and
					// restores the button.
					verificationBtn.setText(String.valueOf(countdown--));
					verificationBtn.setBackgroundColor(getResources().getColor(
							R.color.grey_ligth));// 设置按钮为灰色，这时是不可点击的
					break;

				case 1:// 计时完毕时触发
					timer.cancel();
					timer = null;
					timerTask = null;
					verificationBtn.setClickable(true);
					verificationBtn.setText("获取验证码");
					verificationBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.common_btn_selector));
					countdown = 120;
					break;
			}
		}
	};

	/**
	 * Reuses any existing timer and task and schedules the task to run immediately and then every
	 * 1000 ms; the Timer is created as a daemon.
	 */
	private void doCountdown() {
		if (timer == null) {
			timer = new Timer(true);
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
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




	/**
	 * The query pairs the typed street address with the region full name as the city, and the
	 * answer arrives later in onGeocodeSearched.
	 */
	private void getLacation(String address,String city) {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		GeocodeQuery query = new GeocodeQuery(address, city);
		Log.e("city",city);
		geocoderSearch.getFromLocationNameAsyn(query);
	}
	
	/**
	 * 地理编码查询回调
	 * @param result
	 * @param rCode
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Only rCode 0 with at least one hit counts as success; the first hit is used and its
		// LatLonPoint in string form becomes gps_location.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress gaddress = result.getGeocodeAddressList().get(0);
				gpsLocation = ""+gaddress.getLatLonPoint();
				Log.e("gpsLocation",gpsLocation);
				submit(user_id, password, corporation_name, email, office_phone, mobile, introduction, area_num,
						place_type, place_name, region_id, address, gpsLocation, linkman, business_item, business_hours,brandNames);
			} else {
				// A failed lookup stops the registration here, so the user has to correct the
				// address and submit again.
				BaseUtil.showToast(this, "未能在该地址查询到坐标，请重新输入地址");
			}
		} else {
			BaseUtil.showToast(this, "未能在该地址查询到坐标，请重新输入地址");
		}
	}

	
	/**
	 * 逆地理编码查询回调
	 * @param regeocodeResult
	 * @param rCode
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		
	}

	/**
	 * Cancelling the timer stops further ticks from reaching the handler and touching the button
	 * after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}
	
}
