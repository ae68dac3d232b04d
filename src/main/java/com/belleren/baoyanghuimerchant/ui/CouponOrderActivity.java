/*
 * Shows the merchant's coupon orders as a paged list split across two tabs that request order
 * status "1" or "2" from the orders server. Each tab click or the first load clears or creates the
 * couponOrder list, resets paging and calls initData, which sends a signed POST request. On a "0"
 * reply the parsed rows are stored or appended, HasFootView decides whether another page exists
 * and advances currentPageNum, and loadViewData pushes the list into the adapter. XListView's
 * load-more callback repeats initData with the advanced page, and tapping a row opens
 * CouponOrderDetailActivity with that order.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belleren.baoyanghuimerchant.ui.adapter.CouponOrderAdapter;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.ui.widget.XListView;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@ContentView(R.layout.activity_coupon_order)
public class CouponOrderActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.lv_coupon_order)
	private XListView mCouponOrder;
	/**
	 * 1-based page requested next; reset to 1 on each tab switch and advanced only inside
	 * HasFootView after a page that still leaves rows unloaded.
	 */
	private int currentPageNum = 1;
	private String pageSize = "20";
	private CouponOrderAdapter couponOrderAdapter;
	/**
	 * Created empty in initView; onSuccess replaces it when empty and appends to it otherwise, so
	 * its size is the number of rows loaded so far.
	 */
	private List<CouponOrderInfo> couponOrder;
	@ViewInject(R.id.contact_title)
	private TextView title;
	@ViewInject(R.id.btn_payed)
	private Button mPayed;
	@ViewInject(R.id.btn_completed)
	private Button mCompleted;// 已完成
	/**
	 * Server-side row count from resultData.total, compared against couponOrder.size() to decide
	 * whether more pages remain.
	 */
	private int total;
	/**
	 * orderStatus is sent as order_status while status is handed to the adapter; both tab handlers
	 * keep them equal.
	 */
	private String orderStatus = "1";
	private String status="1";

	@OnClick(R.id.btn_back_home)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.btn_payed)
	private void payed(View v) {
		// Emptying the list first makes onSuccess replace it instead of appending the new tab's
		// rows to the old tab's.
		couponOrder.clear();
		mPayed.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
		mPayed.setTextColor(getResources().getColor(R.color.white));
		mCompleted.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		mCompleted.setTextColor(getResources().getColor(R.color.bg_main_color));
		orderStatus = "1";
		status = "1";
		currentPageNum=1;
		initData(orderStatus, "1", currentPageNum + "");

	}

	@OnClick(R.id.btn_completed)
	private void completed(View v) {
		couponOrder.clear();
		mPayed.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
		mPayed.setTextColor(getResources().getColor(R.color.bg_main_color));
		mCompleted
				.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
		mCompleted.setTextColor(getResources().getColor(R.color.white));
		orderStatus = "2";
		status = "2";
		currentPageNum=1;
		initData(orderStatus, "1", currentPageNum + "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);// 注入View和事件
		initView();
		// First load shows status "1", page 1, matching the initial field values.
		initData(orderStatus, "1", currentPageNum + "");
		
		//将通知栏中的信息清除
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted.
		manager.cancelAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		couponOrder = new ArrayList<CouponOrderInfo>();
		title.setText("优惠券订单");
		// Pull-to-refresh is off and onRefresh is empty, so new pages arrive only through
		// onLoadMore.
		mCouponOrder.setPullRefreshEnable(false);
		mCouponOrder.setXListViewListener(this);
		mCouponOrder.setAutoLoadEnable(true);
		mCouponOrder.setFooterDividersEnabled(false);
		mCouponOrder.setOnItemClickListener(this);
	}

	private void initData(final String orderStatus, String searchType,
			String currentPageNum) {
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		listParams.add(new BasicNameValuePair("operate", "GET"));
		listParams.add(new BasicNameValuePair("request_content",
				"get_merchant_coupon_orders"));
		listParams.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getMerchantId()));
		listParams.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));

		// 添加参数
		listParams.add(new BasicNameValuePair("order_status", orderStatus));// 订单状态
		listParams.add(new BasicNameValuePair("search_type", searchType));// 搜索类型
		listParams.add(new BasicNameValuePair("current_page_num",
				currentPageNum));// 第几页
		listParams.add(new BasicNameValuePair("page_size", pageSize));// 每页多少

		// 获取签名
		RequestParams params = new RequestParams();
		params.addBodyParameter(listParams);
		// The signature covers only the pairs in listParams, with an empty second argument,
		// because "sign" is added to params afterwards.
		String tempString = StringUtil.getSignString(listParams, "");
		params.addBodyParameter("sign", tempString);
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl,
				params, new RequestCallBack<String>() {
					// Created in onStart and dismissed on failure, on every parsed reply and on a
					// parse exception.
					LoadingDialog myDialog;
					@Override
					public void onStart() {
						super.onStart();
						myDialog=new LoadingDialog(CouponOrderActivity.this, R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException exception, String s) {
						showMsg("网络未连接");
						myDialog.dismiss();
						// Resets the load-more footer so a later scroll can retry the same page.
						mCouponOrder.stopLoadMore();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("----------------couponOrder", arg0.result);
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject temp = jsonObject
										.getJSONObject("resultData");
								total = temp.getInt("total");
								// Example with total 45 and page size 20: page 1 leaves 20 < 45,
								// so the footer stays on and the next page is 2. Page 2 gives 40
								// and the next page is 3. Page 3 adds 5 to reach 45, which is not
								// < 45, so the footer is turned off.
								if (couponOrder.size() == 0) {
									couponOrder = CouponOrderInfo
											.JsonToCouponOrder(temp);
								} else {
									couponOrder.addAll(CouponOrderInfo
											.JsonToCouponOrder(temp));
								}
								System.out.println("couponOrder============"
										+ couponOrder);
								mCouponOrder.stopLoadMore();
								mCouponOrder.setPullLoadEnable(HasFootView());
								loadViewData();
							} else if (code.equals("90002")) {
								startActivity(new Intent(
										CouponOrderActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(CouponOrderActivity.this,
										jsonObject.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
							mCouponOrder.stopLoadMore();
						}

					}

				});

	}

	private void loadViewData() {
		// Builds the adapter on the first successful load. Later loads reuse it and pass the newly
		// assigned list, since onSuccess may have replaced the list object.
		if (couponOrderAdapter == null) {
			couponOrderAdapter = new CouponOrderAdapter(this, couponOrder);
			mCouponOrder.setAdapter(couponOrderAdapter);
			couponOrderAdapter.setDatas(couponOrder,status);
		} else {
			couponOrderAdapter.setDatas(couponOrder,status);
			couponOrderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Besides returning whether a footer is needed, this increments currentPageNum, so it must run
	 * once per successful page. An empty result keeps the footer off and the page unchanged.
	 */
	private boolean HasFootView() {
		boolean hasFootView = false;

		if (couponOrder.size() != 0 && couponOrder.size() < total) {
			hasFootView = true;
			currentPageNum++;
		}
		return hasFootView;
	}

	private void showMsg(String str) {
		Toast.makeText(CouponOrderActivity.this, str, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		initData(orderStatus, "1", currentPageNum + "");
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,CouponOrderDetailActivity.class);
		// Subtracts one to map the clicked position onto couponOrder, treating position 0 as a row
		// ahead of the data.
		intent.putExtra("couponOrder", couponOrder.get(position-1));
		startActivity(intent);
	}
}
