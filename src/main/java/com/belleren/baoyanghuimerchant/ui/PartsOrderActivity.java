/*
 * Shows the merchant's parts orders in a paged list with three tabs for delivery state. A tab
 * click, or an OK result from the sift or detail screen, clears partsOrder, sets pageNumber back
 * to 1 and calls getOrderData. getOrderData posts a signed form to the orders server and, on
 * success, replaces or extends partsOrder and passes it to PartsOrderAdapter through loadViewData.
 * Paging state lives in shared fields: HasFootView moves pageNumber forward after a page that
 * leaves orders still to fetch, and onLoadMore then requests that page. The sift screen's date
 * range is kept in startTime and endTime and is only sent once filter is set.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.belleren.baoyanghuimerchant.entity.PartsOrderInfo;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.ui.widget.XListView;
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
 * 配件订单
 * 
 */
@ContentView(R.layout.activity_parts_order)
public class PartsOrderActivity extends Activity implements XListView.IXListViewListener {
	@ViewInject(R.id.btn_delivery)
	private Button delivery;
	@ViewInject(R.id.btn_deliveried)
	private Button deliveried;
	@ViewInject(R.id.btn_complete)
	private Button complete;
	@ViewInject(R.id.contact_title)
	private TextView title;
	@ViewInject(R.id.ll_contact_sift)
	private LinearLayout sift;
	@ViewInject(R.id.lv_parts_order)
	private XListView list;

	/**
	 * Built on the first successful load and reused afterwards; loadViewData hands it the current
	 * partsOrder each time.
	 */
	private PartsOrderAdapter partsAdapter;
	/**
	 * Orders shown so far, in page order. The first page of a fresh load replaces this list with a
	 * new object, so the adapter must be given the new reference again.
	 */
	private List<PartsOrderInfo> partsOrder; 
	
	private int pageSize = 20;
	/**
	 * Next page to request, counting from 1. Only HasFootView moves it forward, so a page that
	 * fails keeps its number and can be requested again.
	 */
	private int pageNumber = 1;
	private String startTime; // 搜索开始时间
	private String endTime; // 搜索结束时间
	/**
	 * Set by an OK result from the sift screen and never cleared here, so every later request, on
	 * any tab, carries the chosen dates.
	 */
	private  boolean filter;
	/**
	 * Order count the server reports for the current query; HasFootView compares it with
	 * partsOrder.size() to decide whether another page exists.
	 */
	private int total;
	LoadingDialog myDialog;
	
	private String appStatus = "0"; // 配件订单状态  0正在配送   2  已送达并付款8 : 已经配送
	private String status = "5"; //订单状态
	private String searchType = "1";
	
	// —————————————————————————————————————————————— 点击事件 ——————————————————————————————————————————
	@OnClick(R.id.img_back)
	private void back(View v) {
		finish();
	}
	
	@OnClick(R.id.ll_contact_sift)
	private void sift(View v) {
		// Sends the current range so the sift screen can show it; request code 100 tells
		// onActivityResult to take the returned range.
		Intent intent = new Intent(PartsOrderActivity.this, PartsOrderSiftActivity.class);
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);
		startActivityForResult(intent, 100);
	}
	
	@OnClick(R.id.btn_delivery)
	private void delivery(View v) {
		// Because the list is empty and the page is 1 before the request, onSuccess takes its
		// replace branch and no orders from the previous tab remain.
		partsOrder.clear();
		pageNumber = 1;
		// 点击配送中时上面按钮点亮
		delivery.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
		delivery.setTextColor(getResources().getColor(R.color.white));
		deliveried.setBackgroundResource(R.drawable.mycoupon_tab_center_btn);
		deliveried.setTextColor(getResources().getColor(R.color.bg_main_color));
		complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		complete.setTextColor(getResources().getColor(R.color.bg_main_color));
		status = "5";
		appStatus = "0";
		searchType = "1";
		getOrderData("", appStatus, "", pageNumber + "",
				pageSize + "");
	}
	
	@OnClick(R.id.btn_deliveried)
	private void deliveried(View v) {
		// Same reset as delivery(); only the highlighted button and appStatus 8 differ.
		partsOrder.clear();
		pageNumber = 1;
		//点击已经配送时上面按钮点亮
		deliveried.setBackgroundResource(R.drawable.mycoupon_tab_center_btn_pressed);
		deliveried.setTextColor(getResources().getColor(R.color.white));
		delivery.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
		delivery.setTextColor(getResources().getColor(R.color.bg_main_color));
		complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		complete.setTextColor(getResources().getColor(R.color.bg_main_color));
		status = "5";
		appStatus = "8";
		searchType = "1";
		getOrderData("", appStatus, "", pageNumber + "",
				pageSize + "");
	}
	
	@OnClick(R.id.btn_complete)
	private void complete(View v) {
		// Same reset as delivery(), with appStatus 2 and the right-hand button highlighted.
		partsOrder.clear();
		pageNumber = 1;
		//点击已经送达时上面按钮点亮
		complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
		complete.setTextColor(getResources().getColor(R.color.white));
		delivery.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
		delivery.setTextColor(getResources().getColor(R.color.bg_main_color));
		deliveried.setBackgroundResource(R.drawable.mycoupon_tab_center_btn);
		deliveried.setTextColor(getResources().getColor(R.color.bg_main_color));
		status = "5";
		appStatus = "2";
		searchType = "1";
		getOrderData("", appStatus, "", pageNumber + "",
				pageSize + "");
	}
	
	// —————————————————————————————————————————————————— 初始化 ————————————————————————————————————————
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
        title.setText("配件订单");
        sift.setVisibility(View.VISIBLE);
        
        partsOrder = new ArrayList<PartsOrderInfo>();
		// Pull-to-refresh is off, so onRefresh is never needed and paging runs only through
		// load-more.
		list.setPullRefreshEnable(false);
		list.setXListViewListener(this);
		list.setAutoLoadEnable(true);
		
		// Opening this screen removes every notification the app has shown.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);  
		mNotificationManager.cancelAll(); //清除通知栏
         
		getOrderData("", appStatus, "", pageNumber + "",
				pageSize + "");
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PartsOrderActivity.this, PartsDetailActivity.class);
			    // Row positions are one ahead of partsOrder indexes, so row 1 opens the first
			    // order.
			    intent.putExtra("orderId", partsOrder.get(position - 1).getOrderId());
			    intent.putExtra("appStatus", appStatus);
			    // Request code 200: an OK result from the detail screen reloads the current tab
			    // from page 1 in onActivityResult.
			    startActivityForResult(intent, 200);
			}
			
		});
	}
	
	// —————————————————————————————————————— 获取配件订单数据 —————————————————————————————————————————
	private void getOrderData(String status, String appStatus, String searchType,
			String pageNumber, String pageSize) {

		// A new dialog is made for each request and closed in both onSuccess and onFailure; a
		// touch outside does not close it.
		myDialog = new LoadingDialog(this, R.style.dialogNeed, "加载中...");
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.show();

		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("operate", "GET"));
		data.add(new BasicNameValuePair("request_content", "get_merchant_part_orders"));
		data.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getMerchantId()));
		data.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		// status, appStatus, searchType, pageNumber and pageSize are this method's parameters,
		// which hide the fields of the same names; the request carries whatever the caller passes.
		data.add(new BasicNameValuePair("order_status", status));
		data.add(new BasicNameValuePair("search_type", searchType));
		data.add(new BasicNameValuePair("current_page_num", pageNumber));
		data.add(new BasicNameValuePair("page_size", pageSize));
		data.add(new BasicNameValuePair("app_order_status", appStatus));
		
		// A chosen day is widened to the whole day: the start gets 00:00:00 and the end 23:59:59
		// appended, so picking the same date for both covers that day in full. An empty side is
		// left out.
		if (filter) {
			if (!TextUtils.isEmpty(startTime)) {
				data.add(new BasicNameValuePair("start_time", startTime + " 00:00:00"));
			}			
			if (!TextUtils.isEmpty(endTime)) {
				data.add(new BasicNameValuePair("end_time", endTime + " 23:59:59"));
			}
		}
         
		RequestParams params = new RequestParams();
		params.addBodyParameter(data);
		// The sign is worked out from the pairs already in data, so any new pair must be added to
		// data before this line to be covered.
		params.addBodyParameter("sign", StringUtil.getSignString(data, ""));

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST,
				Constant.OrdersServerUrl , params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showMsg("网络未连接");
						myDialog.dismiss();	
						// A lost next page can be asked for again.
						list.stopLoadMore();
						// pageNumber here is this call's String argument. A failed first page
						// leaves load-more off, while a failed later page turns it back on with
						// the field still set to that page.
						list.setPullLoadEnable(!pageNumber.equals("1"));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						myDialog.dismiss();	
						Log.d("----------------PartsOrder", responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String code = json.getString("code");
							// Read before the code check, so a reply with no message goes to the
							// catch block even when code is 0.
							json.getString("message");
							
							if (code.equals("0")) {
								JSONObject resultData = json.getJSONObject("resultData");
								total = resultData.getInt("total");

								// Empty means a fresh load (page 1), so the parsed page becomes
								// the list; otherwise the page is appended.
								if (partsOrder.size() == 0) {
									partsOrder = PartsOrderInfo.jsonToPartsOrder(resultData);
								} else {
									partsOrder.addAll(PartsOrderInfo.jsonToPartsOrder(resultData));
								}						

								// An empty result hides the list.
								if (partsOrder.size() == 0) {
									list.setVisibility(View.GONE);
								} else {
									list.setVisibility(View.VISIBLE);
								}
								
								list.stopLoadMore();
								// Must run after partsOrder is updated, because HasFootView reads
								// its size and also moves pageNumber forward.
								list.setPullLoadEnable(HasFootView());

								// 显示订单列表
								loadViewData();
							} else if (code.equals("90002")) {
								// Code 90002 opens the login screen; this screen is not finished
								// and stays under it.
								startActivity(new Intent(PartsOrderActivity.this,
										LoginActivity.class));
								
								
							} else {
								BaseUtil.showToast(PartsOrderActivity.this, json
										.getString("message"));
								
							}
							
						} catch (Exception e) {
							// A parse error only logs and stops the footer; partsOrder and
							// pageNumber keep their previous values.
							Log.d("-------", e.toString());
							list.stopLoadMore();
						}
					}
				});
		
	}
	
	/**
	 * Returns whether more orders remain and, if so, moves pageNumber forward as a side effect.
	 * With total 45 and pageSize 20: after page 1 the size is 20 < 45, so the page becomes 2;
	 * after page 2 it is 40, so the page becomes 3; after page 3 it is 45, so this returns false.
	 */
	private boolean HasFootView() {
		if (partsOrder.size() != 0 && partsOrder.size() < total) {
			++pageNumber;
			return true;
		}
		else {
			return false;
		}
	}
	 
	/**
	 * setDatas runs on every call because partsOrder may be a new list object after a fresh load;
	 * without it the adapter would keep showing the old, cleared list.
	 */
	private void loadViewData() {
		if (partsAdapter == null) {
			partsAdapter = new PartsOrderAdapter(this, partsOrder);
			list.setAdapter(partsAdapter);
			partsAdapter.setDatas(partsOrder);
		} else {
			partsAdapter.setDatas(partsOrder);
			partsAdapter.notifyDataSetChanged();
		}
	}

	// —————————————————————————————————————— listView框架设置 ——————————————————————————————————————————
	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onLoadMore() {
		// Turned off while a page is loading so the footer cannot fire a second request. It is
		// re-enabled through setPullLoadEnable(HasFootView()) on success, and on a network failure.
		list.setPullLoadEnable(false); // 加载更多数据，则上拉无效
		// pageNumber 已在 HasFootView 中递增
		getOrderData("", appStatus, "", pageNumber + "", pageSize + ""); 
	}
	
	// ——————————————————————————————————————— 接收返回数据 —————————————————————————————————————————————
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only OK results count. Any OK result reloads from page 1, including one from the detail
		// screen, and only code 100 changes the date range.
		if (resultCode == Activity.RESULT_OK) {
			if (100 == requestCode) {
				filter = true;
				startTime = data.getExtras().getString("startTime");
				endTime = data.getExtras().getString("endTime");
			}
			partsOrder.clear();
			pageNumber = 1;
			getOrderData("", appStatus, "", pageNumber + "", pageSize + "");
			
			// Called only for OK results.
			super.onActivityResult(requestCode, resultCode, data);		
		}				
	}
		
	/**
	 * Shows one row per order from the list it was last given through setDatas or the constructor.
	 */
	class PartsOrderAdapter extends BaseAdapter {
		private Context mContext;
		private List<PartsOrderInfo> datas;
		private LayoutInflater mInflater;

		public PartsOrderAdapter(Context context, List<PartsOrderInfo> data) {
			mContext = context;
			datas = data;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setDatas(List<PartsOrderInfo> data) {
			datas = data;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the order.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				// Rows are inflated once and then reused; the ViewHolder stored as the tag saves
				// repeated findViewById calls.
				convertView = mInflater.inflate(R.layout.parts_order_item, null);
				holder = new ViewHolder();
				
				holder.mPaymentTime = (TextView) convertView.findViewById(R.id.tv_paymentTime);
				holder.mAddressee = (TextView) convertView.findViewById(R.id.tv_addressee);
				holder.mShippingAddress = (TextView) convertView.findViewById(R.id.tv_shipping_address);
				holder.mOrderContent = (TextView) convertView.findViewById(R.id.tv_order_content);
				holder.mPrice = (TextView) convertView.findViewById(R.id.tv_price);
				holder.mCommodityNum = (TextView) convertView.findViewById(R.id.commodity_num);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each field has its own try block, so a missing value leaves only that field empty
			// while the other fields of the row are still filled.
			try {
				holder.mPaymentTime.setText(datas.get(position).getCreatedAt());
			} catch (Exception e) {holder.mPaymentTime.setText("");}
			
			try {
				holder.mAddressee.setText(datas.get(position).getConsigneeName());
			} catch (Exception e) {holder.mAddressee.setText("");}
			
			try {
				holder.mShippingAddress.setText(datas.get(position).getConsigneeAddress());
			} catch (Exception e) {holder.mShippingAddress.setText("");}
			
			try {
				// Shows only the first item's content; an order with no items throws, and the
				// field is set to empty.
				holder.mOrderContent.setText(datas.get(position).getPartsOrderItem().get(0).getItemContent());
			} catch (Exception e) {holder.mOrderContent.setText("");}
			
			try {
				// Formatted with Utils.roundOff and prefixed with the total-price label; if that
				// throws, the text is left as it was.
				holder.mPrice.setText("总价： ¥" + Utils.roundOff(datas.get(position).getMerchantGetMoney()));
			} catch (Exception e) {}

			try {
				// Adds up each item's buy count through Utils.parseInt: items with counts "2" and
				// "3" show 共5件商品. Any exception shows 0.
				int intTotal = 0 ;
				int size = datas.get(position).getPartsOrderItem().size();
				for (int i = 0; i < size; i++) {
					intTotal = intTotal + Utils.parseInt(datas.get(position).getPartsOrderItem().get(i).getBuyCount());
				}
				holder.mCommodityNum.setText("共" + intTotal + "件商品");
			} catch (Exception e) {
				holder.mCommodityNum.setText("共" + 0 + "件商品");
			}
		
			return convertView;
		}

		class ViewHolder {
			private TextView mPaymentTime;
			private TextView mAddressee;
			private TextView mShippingAddress;
			private TextView mOrderContent;
			private TextView mPrice;
			private TextView mCommodityNum;
		}
	}

	/**
	 * Short toast; used for the network failure message.
	 */
	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
}
