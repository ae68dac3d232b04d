/*
 * Lists the logged-in merchant's customers. onCreate injects the views and wires the row click,
 * then loadCustomers requests the customers for the merchant id held by MApplication. When data
 * arrives, the parsed CustomerInfo list is wrapped in a MemberAdapter and set on mList; until then
 * the list stays empty.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.CustomerInfo;
import com.belleren.baoyanghuimerchant.ui.adapter.MemberAdapter;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 会员：商家的客户列表
 */
@ContentView(R.layout.activity_member)
public class MemberActivity extends BaseActivity {

	@ViewInject(R.id.member_list)
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row opens ChatDetailActivity the same way; the position and id are not
				// passed on.
				startActivity(new Intent(MemberActivity.this, ChatDetailActivity.class));
			}
		});
		loadCustomers();
	}

	/**
	 * 取商家的全部客户
	 */
	private void loadCustomers() {
		String merchantId = MApplication.getInstance().getMerchantId();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_merchant_customers");
		param.put("usercode", MApplication.getInstance().getUserCode());
		param.put("merchant_id", merchantId);
		// The same merchant id feeds both the sign's second argument and the last URL path
		// segment.
		param.put("sign", StringUtil.getSignString(param, merchantId));
		new URLClientUtil().loadData(this, param, Constant.MerchantsServerUrl + "/" + merchantId,
				true, true, new URLClientUtil.InitViewListener() {

					@Override
					public void initView(boolean hasParam, Object... obj) {
						if (hasParam) {
							// A new adapter is built on each load that brings data, rather than
							// one being updated in place.
							mList.setAdapter(new MemberAdapter(MemberActivity.this,
									CustomerInfo.jsonToObjs((JSONObject) obj[0])));
						}
					}
				});
	}

	@OnClick(R.id.back_ll)
	private void back(View view) {
		finish();
	}
}
