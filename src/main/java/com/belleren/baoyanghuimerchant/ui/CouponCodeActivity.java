/*
 * Looks up a coupon order from a code the user types and opens its detail. search rejects an empty
 * code, then builds a signed form that queries the merchant's orders with fixed filters and the
 * code as search content, and posts it. A reply with total 0 shows a not-found toast. Otherwise
 * the first order goes to CouponOrderDetailActivity together with the typed code.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.belleren.baoyanghuimerchant.entity.CouponOrderInfo;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 优惠券核销码：输入核销码，查到对应的优惠券订单并打开它（与首页输入框查 "2..." 码相同）
 */
@ContentView(R.layout.activity_coupon_code)
public class CouponCodeActivity extends BaseActivity {

	@ViewInject(R.id.code_edit)
	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		((TextView) findViewById(R.id.title1_txt)).setText("优惠券验证");
	}

	@OnClick(R.id.layout_back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.search_btn)
	private void search(View v) {
		// Only an empty field is rejected; a code made of spaces is still sent.
		if (TextUtils.isEmpty(codeEdit.getText().toString())) {
			BaseUtil.showToast(this, "请输入核销码");
			return;
		}
		// Final so the callback passes the text as it was when searched, even if the field is
		// edited while the request runs.
		final String codeText = codeEdit.getText().toString();
		// The pairs are built as one list so the same values can both be signed and sent as the
		// body.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "GET"));
		params.add(new BasicNameValuePair("request_content", "get_merchant_coupon_orders"));
		params.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getMerchantId()));
		params.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		// order_status 5, search_type 2, page 1 and page size 10 are fixed values sent with every
		// search.
		params.add(new BasicNameValuePair("order_status", String.valueOf(5)));
		params.add(new BasicNameValuePair("search_type", String.valueOf(2)));
		params.add(new BasicNameValuePair("search_content", codeText));
		params.add(new BasicNameValuePair("current_page_num", String.valueOf(1)));
		params.add(new BasicNameValuePair("page_size", String.valueOf(10)));

		RequestParams param = new RequestParams();
		param.addBodyParameter(params);
		// sign is added after the other pairs and computed from them, so it is not part of its own
		// input.
		param.addBodyParameter("sign", StringUtil.getSignString(params, ""));

		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, param, new RequestCallBack<String>() {
			LoadingDialog myDialog;

			@Override
			public void onStart() {
				super.onStart();
				// Shown in onStart and dismissed first in both outcomes, so a parse error still
				// closes it.
				myDialog = new LoadingDialog(CouponCodeActivity.this, R.style.dialogNeed, "加载中...");
				myDialog.show();
			}

			@Override
			public void onFailure(HttpException ex, String msg) {
				myDialog.dismiss();
				BaseUtil.showToast(CouponCodeActivity.this, "网络异常，请稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				myDialog.dismiss();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String code = jo.getString("code");
					if (code.equals("0")) {
						JSONObject resultData = jo.getJSONObject("resultData");
						// A total of 0 stops here before parsing, so get(0) below runs only when
						// the server counted at least one order.
						if (resultData.getInt("total") == 0) {
							BaseUtil.showToast(CouponCodeActivity.this, "没有查询到该核销码的订单");
							return;
						}
						List<CouponOrderInfo> couponOrder = CouponOrderInfo.JsonToCouponOrder(resultData);
						Intent it = new Intent(CouponCodeActivity.this, CouponOrderDetailActivity.class);
						// Only the first match is opened; any other matches returned in the page
						// of 10 are ignored.
						it.putExtra("couponOrder", couponOrder.get(0));
						it.putExtra("codeText", codeText);
						// 详情页见到 "HomeActivity" 时直接用 codeText 核销，不再弹框要码
						it.putExtra("from", "HomeActivity");
						startActivity(it);
					} else if (code.equals("90002")) {
						MApplication.getInstance().logout(true);
						startActivity(new Intent(CouponCodeActivity.this, LoginActivity.class));
					} else {
						// Any other code shows the server's message after a fixed prefix.
						BaseUtil.showToast(CouponCodeActivity.this, "查询优惠券核销码:" + jo.getString("message"));
					}
				} catch (Exception e) {
					Log.d("-------", e.toString());
				}
			}
		});
	}
}
