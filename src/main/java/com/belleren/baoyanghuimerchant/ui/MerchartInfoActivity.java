/*
 * Shows a candidate or cooperating merchant's place and lets the logged-in merchant ask to
 * cooperate with it. The target merchantId and placeId come from the Intent. loadInfo fetches the
 * place and fills the name, address and phone, and requestCoop posts the request using the same
 * ids. The request button is visible only when the Intent's "Tag" extra is "unrequest".
 */
package com.belleren.baoyanghuimerchant.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 合作商家信息：显示 merchantId/placeId 所指门店；Tag 为 unrequest 时可申请合作
 */
@ContentView(R.layout.activity_merchart_info)
public class MerchartInfoActivity extends BaseActivity {

	@ViewInject(R.id.place_name_txt)
	private TextView mPlaceName;
	@ViewInject(R.id.address_txt)
	private TextView mAddress;
	@ViewInject(R.id.phone_txt)
	private TextView mPhone;
	@ViewInject(R.id.coop_btn)
	private Button mCoopBtn;

	private String merchantId;
	private String placeId;
	/**
	 * A single client instance serves both the load and the cooperation request.
	 */
	private URLClientUtil clientUtil = new URLClientUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		merchantId = getIntent().getStringExtra("merchantId");
		placeId = getIntent().getStringExtra("placeId");
		// 尚未申请合作的商家才显示申请按钮
		mCoopBtn.setVisibility("unrequest".equals(getIntent().getStringExtra("Tag")) ? View.VISIBLE : View.GONE);
		loadInfo();
	}

	/**
	 * 取门店信息
	 */
	private void loadInfo() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_merchant_place_info");
		param.put("place_id", placeId);
		// No usercode is sent here. The target merchant's id, not the logged-in one, is the sign's
		// second argument and the URL's last segment.
		param.put("sign", StringUtil.getSignString(param, merchantId));
		clientUtil.loadData(this, param, Constant.MerchantsServerUrl + "/" + merchantId, true, true,
				new URLClientUtil.InitViewListener() {

					@Override
					public void initView(boolean hasParam, Object... obj) {
						if (hasParam) {
							JSONObject info = (JSONObject) obj[0];
							mPlaceName.setText(info.optString("placeName"));
							mAddress.setText(info.optString("address"));
							mPhone.setText(info.optString("officePhone"));
						}
					}
				});
	}

	/**
	 * 申请与该门店合作
	 */
	@OnClick(R.id.coop_btn)
	private void requestCoop(View view) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "POST");
		param.put("request_content", "add_place_coop");
		// merchant_id is the logged-in merchant, and the coop_* entries are the target from the
		// Intent. The request goes to MerchantServerUrl, a different constant from the one
		// loadInfo uses.
		param.put("merchant_id", MApplication.getInstance().getMerchantId());
		param.put("usercode", MApplication.getInstance().getUserCode());
		param.put("coop_merchant_id", merchantId);
		param.put("coop_place_id", placeId);
		param.put("sign", StringUtil.getSignString(param, ""));
		clientUtil.loadData(this, param, Constant.MerchantServerUrl, true, true,
				new URLClientUtil.InitViewListener() {

					@Override
					public void initView(boolean hasParam, Object... obj) {
						// Reports success and closes whenever the callback fires, without looking
						// at hasParam.
						BaseUtil.showToast(MerchartInfoActivity.this, "合作申请已发送");
						finish();
					}
				});
	}

	@OnClick(R.id.back_ll)
	private void back(View view) {
		finish();
	}
}
