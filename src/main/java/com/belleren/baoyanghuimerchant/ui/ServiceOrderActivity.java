/*
 * Lists the merchant's service orders under three status tabs, fetched page by page from the
 * orders server with optional date, payment type and plate filters. selectTab resets the list and
 * page number and then calls getOrderData. Each successful reply appends a page, and HasFootView
 * both decides whether more pages exist and advances currentPageNum, which onLoadMore then
 * requests. The filter screen and the order detail screen are opened for a result, and returning
 * from either reloads the current tab from page one. requestSeq is shared by all requests so that
 * only a reply to the latest request is applied.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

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
import com.belleren.baoyanghuimerchant.entity.ServiceOrderInfo;
import com.belleren.baoyanghuimerchant.ui.adapter.ServiceOrderAdapter;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.ui.widget.XListView;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 服务订单：待确认 / 待服务 / 完成 三个标签，分页列表，可按日期、支付类型、车牌筛选
 */
@ContentView(R.layout.activity_service_order)
public class ServiceOrderActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Indexes line up with STATUS and with the three buttons. onCreate also matches the incoming
	 * tag extra against these labels to pick the first tab.
	 */
	private static final String[] TABS = { "待确认", "待服务", "完成" };
	/** 各标签对应的订单状态 */
	private static final String[] STATUS = { "0", "8", "2" };
	/**
	 * Request codes that tell onActivityResult which screen has returned.
	 */
	private static final int SIFT_REQUEST = 100;
	private static final int DETAIL_REQUEST = 200;

	@ViewInject(R.id.lv_service_order)
	private XListView mOrderList;
	@ViewInject(R.id.btn_wait_confirm)
	private Button mWaitConfirm;
	@ViewInject(R.id.btn_wait_service)
	private Button mWaitService;
	@ViewInject(R.id.btn_complete)
	private Button mComplete;

	/**
	 * Backing list shared with serviceAdapter. It is cleared and appended to but never replaced,
	 * so the adapter always sees the same object.
	 */
	private List<ServiceOrderInfo> serviceOrder = new ArrayList<ServiceOrderInfo>();
	private ServiceOrderAdapter serviceAdapter;
	private int tab;
	/**
	 * Total count from the last successful reply, compared with the loaded size to decide whether
	 * another page exists.
	 */
	private int total;
	private int pageSize = 20;
	/**
	 * Page to request next, starting at 1. Only HasFootView advances it, after a page has arrived.
	 */
	private int currentPageNum = 1;
	/** 最近一次请求的序号 */
	private int requestSeq;
	// 筛选条件，空为不限
	private String startTime = "";
	private String endTime = "";
	private String payType = "";
	private String licenseNumber = "";

	@OnClick(R.id.layout_back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.btn_wait_confirm)
	private void waitConfirm(View v) {
		selectTab(0);
	}

	@OnClick(R.id.btn_wait_service)
	private void waitService(View v) {
		selectTab(1);
	}

	@OnClick(R.id.btn_complete)
	private void complete(View v) {
		selectTab(2);
	}

	@OnClick(R.id.ll_sift)
	private void sift(View v) {
		Intent intent = new Intent(this, ServiceOrderSift.class);
		intent.putExtra("tag", "service");
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("payType", payType);
		intent.putExtra("licenseNumber", licenseNumber);
		startActivityForResult(intent, SIFT_REQUEST);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Pull-to-refresh is off and onRefresh is empty. Only load-more is used, and it stays
		// disabled until a reply shows there are more pages.
		mOrderList.setPullRefreshEnable(false);
		mOrderList.setXListViewListener(this);
		mOrderList.setAutoLoadEnable(true);
		serviceAdapter = new ServiceOrderAdapter(this, serviceOrder);
		mOrderList.setAdapter(serviceAdapter);
		mOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第 0 行是列表头部
				ServiceOrderInfo order = serviceOrder.get(position - 1);
				Intent intent = new Intent(ServiceOrderActivity.this, ServiceOrderDetailActivity.class);
				intent.putExtra("orderId", order.getOrderId());
				intent.putExtra("licenseNumber", order.getLicenseNumber());
				intent.putExtra("serviceTime", order.getServiceTime());
				intent.putExtra("model", order.getModel());
				intent.putExtra("series", order.getSeries());
				intent.putExtra("styleYear", order.getStyleYear());
				intent.putExtra("brand", order.getBrand());
				intent.putExtra("appOrderStatus", order.getOrderStatus());
				intent.putExtra("payPrice", order.getPayPrice() + "");
				intent.putExtra("salesName", order.getSalesName());
				// Opened for a result so that returning from the detail screen reloads the tab,
				// whatever the result code.
				startActivityForResult(intent, DETAIL_REQUEST);
			}
		});
		// A missing or unknown tag makes indexOf return -1, which falls back to the first tab. The
		// second label gives index 1.
		int index = Arrays.asList(TABS).indexOf(getIntent().getStringExtra("tag"));
		selectTab(index < 0 ? 0 : index);
	}

	/** 点亮选中的标签并从第一页重新加载 */
	private void selectTab(int index) {
		// tab must be set before getOrderData, which reads STATUS[tab].
		tab = index;
		Button[] buttons = { mWaitConfirm, mWaitService, mComplete };
		int[] normal = { R.drawable.mycoupon_tab_left_btn, R.drawable.mycoupon_tab_center_btn,
				R.drawable.mycoupon_tab_right_btn };
		int[] pressed = { R.drawable.mycoupon_tab_left_btn_pressed, R.drawable.mycoupon_tab_center_btn_pressed,
				R.drawable.mycoupon_tab_right_btn_pressed };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackgroundResource(i == index ? pressed[i] : normal[i]);
			buttons[i].setTextColor(getResources().getColor(i == index ? R.color.white : R.color.bg_main_color));
		}
		// Clearing the rows and disabling load-more before the new first-page request keeps old
		// rows from showing and stops onLoadMore from firing during the reload.
		serviceOrder.clear();
		serviceAdapter.notifyDataSetChanged();
		mOrderList.setPullLoadEnable(false);
		currentPageNum = 1;
		getOrderData();
	}

	private void getOrderData() {
		// Each call takes a new sequence number that the success callback compares with
		// requestSeq. For example, if the user switches tabs while page 1 of tab 0 is loading,
		// that reply carries seq 1 while requestSeq is 2, so it is dropped.
		final int seq = ++requestSeq;
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content", "get_merchant_service_orders"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getMerchantId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("order_status", STATUS[tab]));
		valuePairs.add(new BasicNameValuePair("search_type", "1"));
		valuePairs.add(new BasicNameValuePair("current_page_num", currentPageNum + ""));
		valuePairs.add(new BasicNameValuePair("page_size", pageSize + ""));
		// The filter dates are day strings. The start gets the beginning of the day and the end
		// gets 23:59:00, so the range covers the whole end day.
		if (!TextUtils.isEmpty(startTime)) {
			valuePairs.add(new BasicNameValuePair("start_time", startTime + " 00:00:00"));
		}
		if (!TextUtils.isEmpty(endTime)) {
			valuePairs.add(new BasicNameValuePair("end_time", endTime + " 23:59:00"));
		}
		// 支付类型按 payType 数组的位置传：0 在线支付，1 到店支付；“全部”不传
		int payIndex = Arrays.asList(getResources().getStringArray(R.array.payType)).indexOf(payType);
		// A payType not found in the array, including the empty default, gives -1, and then no
		// pay_type is sent.
		if (payIndex >= 0) {
			valuePairs.add(new BasicNameValuePair("pay_type", payIndex + ""));
		}
		if (!TextUtils.isEmpty(licenseNumber)) {
			valuePairs.add(new BasicNameValuePair("license_number", licenseNumber));
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The signature is computed over the pairs already added, so every parameter must go into
		// valuePairs before this line.
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, params, new RequestCallBack<String>() {
			LoadingDialog myDialog;

			@Override
			public void onStart() {
				super.onStart();
				myDialog = new LoadingDialog(ServiceOrderActivity.this, R.style.dialogNeed, "加载中...");
				myDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				BaseUtil.showToast(ServiceOrderActivity.this, "网络未连接");
				myDialog.dismiss();
				mOrderList.stopLoadMore();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				myDialog.dismiss();
				Log.d("----------------serviceOrder", info.result);
				// 已切换标签或已重新加载时丢弃旧的回复
				if (seq != requestSeq) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(info.result);
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						JSONObject resultData = jsonObject.getJSONObject("resultData");
						// total is overwritten with the value from each page's reply.
						total = resultData.getInt("total");
						serviceOrder.addAll(ServiceOrderInfo.JsonToServiceOrder(resultData));
						serviceAdapter.notifyDataSetChanged();
						mOrderList.stopLoadMore();
						// HasFootView must run after addAll, because it compares the new list size
						// with total.
						mOrderList.setPullLoadEnable(HasFootView());
					} else if (code.equals("90002")) {
						// Code 90002 logs out and opens the login screen, and the list is left as
						// it is.
						MApplication.getInstance().logout(true);
						startActivity(new Intent(ServiceOrderActivity.this, LoginActivity.class));
					} else {
						BaseUtil.showToast(ServiceOrderActivity.this, jsonObject.getString("message"));
						mOrderList.stopLoadMore();
					}
				} catch (Exception e) {
					Log.d("-------", e.toString());
					// A parse failure keeps the rows already loaded and only stops the footer
					// loading.
					mOrderList.stopLoadMore();
				}
			}
		});
	}

	/** 还有下一页时返回 true，并把页码推到下一页 */
	private boolean HasFootView() {
		// This needs at least one row, so an empty first page never enables load-more. Each true
		// result advances the page, so it must run once per page. Example with total 45 and page
		// size 20: after page 1 the size is 20, so the next page is 2; after page 2 it is 40, so
		// the next page is 3; after page 3 it is 45, so it returns false.
		if (serviceOrder.size() != 0 && serviceOrder.size() < total) {
			currentPageNum++;
			return true;
		}
		return false;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the page HasFootView already advanced to. Nothing clears the list here, so the
		// reply is appended to the rows already shown.
		getOrderData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The filter screen reports applied filters with result code 100. Any other result keeps
		// the old filters.
		if (requestCode == SIFT_REQUEST && resultCode == 100) {
			startTime = data.getStringExtra("startTime");
			endTime = data.getStringExtra("endTime");
			payType = data.getStringExtra("payType");
			licenseNumber = data.getStringExtra("licenseNumber");
			// Reselecting the current tab reloads it from page one with the new filters.
			selectTab(tab);
		} else if (requestCode == DETAIL_REQUEST) {
			// 详情中确认或核销后订单状态可能已变
			selectTab(tab);
		}
	}
}
