/*
 * Searches a merchant's orders in one chosen category (coupon, service or parts) and pages through
 * the results in an XListView. The category picked from a popup menu sets orderCategory, and every
 * later step switches on it. The search button resets the page to 1, empties the lists and calls
 * search, which posts a signed request for that category. A successful reply sets total, adds the
 * page to that category's list, lets HasFootView advance currentPageNum, and loadViewData binds
 * the list. Reaching the list's end calls onLoadMore, which repeats the request for the next page,
 * and tapping a row opens that order's detail screen.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.belleren.baoyanghuimerchant.entity.PartsOrderInfo;
import com.belleren.baoyanghuimerchant.entity.ServiceOrderInfo;
import com.belleren.baoyanghuimerchant.ui.adapter.CouponOrderAdapter;
import com.belleren.baoyanghuimerchant.ui.adapter.PartOrderAdapter;
import com.belleren.baoyanghuimerchant.ui.adapter.ServiceOrderAdapter;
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

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	@ViewInject(R.id.lv_service_order)
	private XListView mOrderList;
	@ViewInject(R.id.menu_txt)
	private TextView menuTxt;
	@ViewInject(R.id.search_edit)
	private EditText searchEdit;
	/**
	 * Built again on every menu tap; onItemClick dismisses the most recent one.
	 */
	private PopupWindow popMenu;
	
	/**
	 * One result list per category, and only the one matching orderCategory is filled. The first
	 * page replaces the list object rather than filling it, so loadViewData hands the current list
	 * to the adapter again each time.
	 */
	private List<ServiceOrderInfo> serviceOrder;
	private List<CouponOrderInfo> couponOrder;
	private List<PartsOrderInfo> partsOrder;
	private ServiceOrderAdapter serviceAdapter;
	private CouponOrderAdapter couponOrderAdapter;
	private PartOrderAdapter partsAdapter;
	/**
	 * Match count from the last successful reply; HasFootView compares the list size against it to
	 * decide whether more pages remain.
	 */
	private int total;
	/**
	 * Filled when the menu opens. An entry's index becomes orderCategory, so the array must list
	 * coupon, service and parts at indexes 0, 1 and 2.
	 */
	private String[] searchCategory;
	/**
	 * Index of the chosen category, compared against the three constants below; a new screen
	 * starts on coupon orders.
	 */
	private int orderCategory=0;
	private int pageSize=20;
	/**
	 * Page to request next: onSearch resets it to 1, and HasFootView raises it after each page
	 * that still leaves rows to fetch.
	 */
	private int currentPageNum=1;
	private static final int COUPON_ORDER = 0;
	private static final int SERVICE_ORDER = 1;
	private static final int PART_ORDER = 2;
	private String appOrderStatus=" ";
	/**
	 * True for a fresh search, false for a load-more; loadViewData uses it to choose between
	 * setting the adapter again and only notifying it.
	 */
	private boolean isSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSearch=false;
		// Sets the layout from @ContentView and fills the @ViewInject fields and @OnClick
		// handlers. initView uses mOrderList, so this call must come first.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		// Only load-more at the bottom is used, which is why onRefresh is empty. With auto load
		// on, scrolling to the end calls onLoadMore without a tap.
		mOrderList.setPullRefreshEnable(false);
		mOrderList.setXListViewListener(this);
		mOrderList.setAutoLoadEnable(true);
		// Created here so onSearch can clear them before any reply has arrived.
		serviceOrder = new ArrayList<ServiceOrderInfo>();
		couponOrder = new ArrayList<CouponOrderInfo>();
		partsOrder = new ArrayList<PartsOrderInfo>();
		mOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = null;
						// position 0 is the list header, so data rows start at 1
						switch(orderCategory){
						case COUPON_ORDER:
							intent = new Intent(SearchActivity.this,CouponOrderDetailActivity.class);
							// Coupon details get the whole order object, while service and parts
							// details get separate fields.
							intent.putExtra("couponOrder", couponOrder.get(position-1));
							startActivity(intent);
							break;
						case SERVICE_ORDER:
							intent = new Intent(SearchActivity.this,ServiceOrderDetailActivity.class);
							intent.putExtra("orderId", serviceOrder.get(position-1).getOrderId());
							intent.putExtra("licenseNumber", serviceOrder.get(position-1).getLicenseNumber());
							intent.putExtra("serviceTime", serviceOrder.get(position-1).getServiceTime());
							intent.putExtra("model", serviceOrder.get(position-1).getModel());
							intent.putExtra("series", serviceOrder.get(position-1).getSeries());
							intent.putExtra("styleYear", serviceOrder.get(position-1).getStyleYear());
							intent.putExtra("brand", serviceOrder.get(position-1).getBrand());
							intent.putExtra("appOrderStatus", serviceOrder.get(position-1).getOrderStatus());
							// Appending an empty string sends the price as a String extra.
							intent.putExtra("payPrice", serviceOrder.get(position-1).getPayPrice()+"");
							intent.putExtra("salesName", serviceOrder.get(position-1).getSalesName());
							startActivity(intent);
							break;
						case PART_ORDER:
							Intent partIntent = new Intent(SearchActivity.this,PartsDetailActivity.class);
							// Parts details get only the order id and its status.
							partIntent.putExtra("orderId", partsOrder.get(position-1).getOrderId());
							partIntent.putExtra("appStatus", partsOrder.get(position-1).getOrderStatus());
							startActivity(partIntent);
							break;
						}
					}
				});
	}
	
	@OnClick(R.id.btn_search)
	private void onSearch(View v){
		// Marks a fresh search and drops every category's rows, so the first reply replaces the
		// list instead of appending to it.
		isSearch=true;
		currentPageNum=1;
		serviceOrder.clear();
		couponOrder.clear();
		partsOrder.clear();
		search();
	}
	
	/**
	 * Reads the box's trimmed text on every call. A load-more therefore sends whatever text is in
	 * the box now, together with the page HasFootView last set.
	 */
	private void search(){
		switch (orderCategory) {
		case COUPON_ORDER:
			searchCouponOrder(currentPageNum,searchEdit.getText().toString().trim());
			break;
		case SERVICE_ORDER:
			searchServiceOrder(currentPageNum,searchEdit.getText().toString().trim());
			break;
		case PART_ORDER:
			searchPartOrder(currentPageNum,searchEdit.getText().toString().trim());
			break;
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@OnClick(R.id.search_menu_txt)
	public void searchMenu(View v) {
		// A new ListView and popup are built on each tap, and searchCategory is reloaded before
		// onItemClick indexes into it.
		ListView listView = new ListView(this);
		searchCategory = getResources().getStringArray(R.array.home_drop_array);
		listView.setAdapter(new ArrayAdapter(this, R.layout.list_textview_item, searchCategory));
		listView.setOnItemClickListener(this);
		listView.setSelector(getResources().getDrawable(R.drawable.layout_btn)); 
		int width = v.getWidth();
		// The popup is as wide as the tapped view and is focusable, so it takes touches and keys
		// while it is open.
		popMenu = new PopupWindow(listView,width,LayoutParams.WRAP_CONTENT,true);
		popMenu.setOutsideTouchable(true);
		// The background is set together with outside touchability, so a tap outside the menu
		// closes it.
		popMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_frame_bg));
		popMenu.showAsDropDown(v);
	}

	 /**
	  * Requests one page of parts orders matching search_content; the reply handler updates
	  * partsOrder and the list.
	  */
	 private void searchPartOrder(int currentPageNum,String search_content) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content", "get_merchant_part_orders"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getMerchantId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("current_page_num", currentPageNum+""));
		valuePairs.add(new BasicNameValuePair("page_size", pageSize+""));
		valuePairs.add(new BasicNameValuePair("search_content", search_content));
		valuePairs.add(new BasicNameValuePair("search_type", "5"));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The signature is computed over exactly the pairs added above, so any new request pair
		// must be added before this line.
		params.addBodyParameter("sign",StringUtil.getSignString(valuePairs,""));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, params,
				new RequestCallBack<String>() {
					// Created together with the callback, so it exists before onStart shows it.
					final LoadingDialog myDialog = new LoadingDialog(SearchActivity.this, R.style.dialogNeed, "加载中...");

					@Override
					public void onStart() {
						super.onStart();
						myDialog.setCanceledOnTouchOutside(false);
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						BaseUtil.showToast(SearchActivity.this, "网络未连接");
						myDialog.dismiss();
						// Ends the footer's loading state so the user can scroll to load again.
						mOrderList.stopLoadMore();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						myDialog.dismiss();
						Log.d("----------------PartsOrder", info.result);
						try {
							JSONObject jsonObject = new JSONObject(info.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							// Any code other than "0" leaves the list unchanged and says why. The
							// dialog is already dismissed at this point.
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								total = resultData.getInt("total");
								// An empty list means this is page 1 of a fresh search, so the
								// parsed page becomes the list; later pages are appended.
								if (partsOrder.size() == 0) {
									partsOrder = PartsOrderInfo
											.jsonToPartsOrder(resultData);
								} else {
									partsOrder
											.addAll(PartsOrderInfo
													.jsonToPartsOrder(resultData));
								}
								mOrderList.stopLoadMore();
								// Must run after the list and total are updated, because
								// HasFootView both decides whether the footer stays and moves
								// currentPageNum on to the next page.
								mOrderList.setPullLoadEnable(HasFootView());
								loadViewData();
							} else if (code.equals("90002")) {
								// This code sends the user to the login screen, and the list is
								// left as it was.
								startActivity(new Intent(SearchActivity.this, LoginActivity.class));
							} else {
								BaseUtil.showToast(SearchActivity.this, jsonObject.getString("message"));
								mOrderList.stopLoadMore();
							}
						} catch (Exception e) {
							// A malformed reply or a missing key ends here; the list keeps its
							// rows and only the footer's loading state is ended.
							Log.d("-------", e.toString());
							mOrderList.stopLoadMore();
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The hint and the title both name the chosen category.
		searchEdit.setHint("搜索"+searchCategory[position]+"号或者名称");
		menuTxt.setText(searchCategory[position]+"订单");
		popMenu.dismiss();
		if (orderCategory != position) {
			// The rows and pages shown are another category's: a new search lists this one.
			mOrderList.setPullLoadEnable(false);
			mOrderList.setAdapter(null);
		}
		// Set after the check so the comparison still sees the previous category. Nothing is
		// fetched until the search button is pressed.
		orderCategory=position;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Marks a page append, so loadViewData notifies the adapter instead of setting it again.
		isSearch=false;
		search();
	}

	/**
	 * Requests one page of service orders; the request differs from the parts request only in
	 * request_content and an added order_status.
	 */
	private void searchServiceOrder(int currentPage,String search_content) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_merchant_service_orders"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getMerchantId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("search_type", "5"));
		valuePairs.add(new BasicNameValuePair("order_status", "5"));
		valuePairs.add(new BasicNameValuePair("current_page_num", currentPage
				+ ""));
		valuePairs.add(new BasicNameValuePair("page_size", pageSize + ""));
		valuePairs.add(new BasicNameValuePair("search_content", search_content));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl,
				params, new RequestCallBack<String>() {
					// Assigned in onStart, so onFailure and onSuccess depend on onStart having run
					// first.
					LoadingDialog myDialog;
					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(SearchActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						BaseUtil.showToast(SearchActivity.this, "网络未连接");
						myDialog.dismiss();
						mOrderList.stopLoadMore();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Log.d("----------------serviceOrder", info.result);
						try {
							JSONObject jsonObject = new JSONObject(info.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								total = resultData.getInt("total");
								if (serviceOrder.size() == 0) {
									serviceOrder = ServiceOrderInfo
											.JsonToServiceOrder(resultData);
								} else {
									serviceOrder
											.addAll(ServiceOrderInfo
													.JsonToServiceOrder(resultData));
								}
								mOrderList.stopLoadMore();
								mOrderList.setPullLoadEnable(HasFootView());
								loadViewData();
							} else if (code.equals("90002")) {
								startActivity(new Intent(SearchActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(SearchActivity.this,
										jsonObject.getString("message"));
							}
							// Dismissed after whichever branch ran, including the login and error
							// branches.
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
							mOrderList.stopLoadMore();
						}
					}
				});
	}

	/**
	 * Requests one page of coupon orders with the same pairs as the service request except
	 * request_content.
	 */
	private void searchCouponOrder(int currentPage,String search_content) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_merchant_coupon_orders"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getMerchantId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("order_status", "5"));
		valuePairs.add(new BasicNameValuePair("search_type", "5"));
		valuePairs.add(new BasicNameValuePair("current_page_num", currentPage
				+ ""));
		valuePairs.add(new BasicNameValuePair("page_size", pageSize + ""));
		valuePairs.add(new BasicNameValuePair("search_content", search_content));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl,
				params, new RequestCallBack<String>() {
					LoadingDialog myDialog;
					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(SearchActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						BaseUtil.showToast(SearchActivity.this, "网络未连接");
						myDialog.dismiss();
						mOrderList.stopLoadMore();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						
						Log.d("----------------couponOrder", info.result);
						try {
							JSONObject jsonObject = new JSONObject(info.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								total = resultData.getInt("total");
								// Same replace-or-append rule as the other two categories, keyed
								// on whether the list is empty.
								if (couponOrder.size() == 0) {
									couponOrder = CouponOrderInfo
											.JsonToCouponOrder(resultData);
								} else {
									couponOrder.addAll(CouponOrderInfo
											.JsonToCouponOrder(resultData));
								}
								mOrderList.stopLoadMore();
								mOrderList.setPullLoadEnable(HasFootView());
								loadViewData();
							} else if (code.equals("90002")) {
								startActivity(new Intent(SearchActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(SearchActivity.this,
										jsonObject.getString("message"));
							}
							// Dismissed after every branch; the catch below dismisses it when
							// parsing fails.
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
							mOrderList.stopLoadMore();
						}
					}
				});
	}
	
	/**
	 * Returns whether more rows remain and, if so, advances currentPageNum. With total 45 and
	 * pageSize 20, a list of 20 gives true and page 2, a list of 40 gives true and page 3, and 45
	 * gives false. An empty list always gives false, so a search with no matches shows no footer.
	 * Each call with more rows remaining moves the page on by one, so it must run exactly once per
	 * page that is received.
	 */
	private boolean HasFootView() {
		boolean status = false;
		switch(orderCategory){
		case COUPON_ORDER:
			if (couponOrder.size() == 0 || couponOrder.size() >= total) {
				status = false;
			} else {
				status = true;
				currentPageNum++;
			}
			break;
		case SERVICE_ORDER:
			if (serviceOrder.size() == 0 || serviceOrder.size() >= total) {
				status = false;
			} else {
				status = true;
				currentPageNum++;
			}
			break;
		case PART_ORDER:
			if (partsOrder.size() == 0 || partsOrder.size() >= total) {
				status = false;
			} else {
				status = true;
				currentPageNum++;
			}
			break;
		}
		return status;
	}
	
	/**
	 * Binds the current category's list. The first time, it creates the adapter. After a fresh
	 * search, it sets the adapter again, because onItemClick may have cleared it. On a load-more,
	 * it only notifies the adapter, so the list keeps its scroll position.
	 */
	private void loadViewData() {
		switch(orderCategory){
		case COUPON_ORDER:
			if (couponOrderAdapter == null) {
				couponOrderAdapter = new CouponOrderAdapter(
						SearchActivity.this, couponOrder);
				mOrderList.setAdapter(couponOrderAdapter);
				// The coupon adapter also receives the same "5" that the coupon request sends as
				// order_status.
				couponOrderAdapter.setDatas(couponOrder,"5");
			} else if (isSearch){
				couponOrderAdapter.setDatas(couponOrder,"5");
				mOrderList.setAdapter(couponOrderAdapter);
			} else {
				couponOrderAdapter.setDatas(couponOrder,"5");
				couponOrderAdapter.notifyDataSetChanged();
			}
			break;
		case SERVICE_ORDER:
			if (serviceAdapter == null) {
				serviceAdapter = new ServiceOrderAdapter(SearchActivity.this,
						serviceOrder);
				mOrderList.setAdapter(serviceAdapter);
				serviceAdapter.setDatas(serviceOrder);
			} else if (isSearch){
				serviceAdapter.setDatas(serviceOrder);
				mOrderList.setAdapter(serviceAdapter);
			} else {
				serviceAdapter.setDatas(serviceOrder);
				serviceAdapter.notifyDataSetChanged();
			} 
			break;
		case PART_ORDER:
			if (partsAdapter == null) {
				partsAdapter = new PartOrderAdapter(SearchActivity.this,
						partsOrder);
				mOrderList.setAdapter(partsAdapter);
				partsAdapter.setDatas(partsOrder);
			} else if (isSearch){
				partsAdapter.setDatas(partsOrder);
				mOrderList.setAdapter(partsAdapter);
			} else {
				partsAdapter.setDatas(partsOrder);
				partsAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	
}
