/*
 * Lists the merchant's coupons under two tabs, online (status 1) and offline (status 0), appending
 * pages of 20. Switching tabs or receiving the update broadcast calls reload, which clears the
 * list, resets to page 1 and fetches again; load-more advances the page instead. Each reply stores
 * the server total and enables load-more while fewer coupons are held than that total. Tapping a
 * coupon opens its detail with the coupon id and an on/off flag taken from the current tab. The
 * static broadcast manager is set in onCreate and nulled in onDestroy.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.CouponInfo;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.ui.widget.XListView;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的优惠券：上线中 / 已下线两个标签，分页列出，点一行打开优惠详情
 */
@ContentView(R.layout.activity_coupon)
public class CouponActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/** 优惠详情上线/下线后经它发 update_couponList，本页收到后重新加载 */
	public static LocalBroadcastManager mLocalBroadcastManager;

	@ViewInject(R.id.coupon_listview)
	private XListView listView;
	@ViewInject(R.id.btn_online)
	private Button mOnline;
	@ViewInject(R.id.btn_offline)
	private Button mOffline;
	@ViewInject(R.id.none_data_text)
	private TextView noneData;

	/**
	 * Accumulates pages for the current tab; reload is the only place it is emptied.
	 */
	private List<CouponInfo> couponList = new ArrayList<CouponInfo>();
	private CouponAdapter couponAdapter;
	/** 1 上线中，0 已下线 */
	private int status = 1;
	private int pageSize = 20;
	private int currentPage = 1;
	/**
	 * Server-reported count for the current tab. Example: with total 25, page 1 gives 20 < 25 so
	 * load-more shows; page 2 adds 5, reaching 25, and load-more turns off.
	 */
	private int total;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		((TextView) findViewById(R.id.title1_txt)).setText("我的优惠券");
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		couponAdapter = new CouponAdapter();
		listView.setAdapter(couponAdapter);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered in onCreate and unregistered in onDestroy, so reloads arrive only while this
		// screen exists, and only for the update_couponList action.
		mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter("com.belleren.baoyanghuimerchant.update_couponList"));
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Unregistering must come before the static field is nulled, because it goes through that
		// field.
		mLocalBroadcastManager.unregisterReceiver(receiver);
		mLocalBroadcastManager = null;
		super.onDestroy();
	}

	@OnClick(R.id.layout_back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.btn_online)
	private void online(View v) {
		// Swaps the pressed and normal backgrounds and text colors, then sets status before reload
		// so the request asks for the chosen tab.
		mOnline.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
		mOnline.setTextColor(getResources().getColor(R.color.white));
		mOffline.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		mOffline.setTextColor(getResources().getColor(R.color.bg_main_color));
		status = 1;
		reload();
	}

	@OnClick(R.id.btn_offline)
	private void offline(View v) {
		mOnline.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
		mOnline.setTextColor(getResources().getColor(R.color.bg_main_color));
		mOffline.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
		mOffline.setTextColor(getResources().getColor(R.color.white));
		status = 0;
		reload();
	}

	private void reload() {
		// Clearing and notifying first empties the screen at once. Resetting currentPage makes the
		// new request start at page 1 rather than at the page reached before.
		couponList.clear();
		couponAdapter.notifyDataSetChanged();
		currentPage = 1;
		loadData();
	}

	private void loadData() {
		// currentPage, pageSize and status are read when the request is built, so they must be set
		// before this call.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.CouponServerUrl, CouponInfo.getApiParamsOfCoupon(currentPage, pageSize, status), new RequestCallBack<String>() {
			LoadingDialog loadingDialog;

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created in onStart and dismissed in both the failure and the
				// success callback.
				loadingDialog = new LoadingDialog(CouponActivity.this, R.style.dialogNeed, "加载中...");
				loadingDialog.show();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				loadingDialog.dismiss();
				listView.stopLoadMore();
				BaseUtil.showToast(CouponActivity.this, "网络异常,请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				listView.stopLoadMore();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						JSONObject resultData = jsonObject.getJSONObject("resultData");
						// total is read before the items are added, so a missing total skips
						// adding this page.
						total = resultData.getInt("total");
						// Items are appended rather than replaced, which is why reload clears the
						// list first.
						couponList.addAll(CouponInfo.getCouponListByJosn(resultData));
						couponAdapter.notifyDataSetChanged();
						noneData.setVisibility(couponList.size() == 0 ? View.VISIBLE : View.GONE);
						listView.setPullLoadEnable(couponList.size() < total);
					} else if (code.equals("90002")) {
						MApplication.getInstance().logout(true);
						startActivity(new Intent(CouponActivity.this, LoginActivity.class));
					} else {
						BaseUtil.showToast(CouponActivity.this, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					Log.d("---------", e.toString());
				}
			}
		});
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 头部和底部不是优惠券
		Object item = parent.getItemAtPosition(position);
		// The position counts header and footer rows, so the item is looked up through the parent
		// rather than by indexing couponList.
		if (!(item instanceof CouponInfo)) {
			return;
		}
		Intent intent = new Intent(this, CouponDetailActivity.class);
		intent.putExtra("coupon_id", ((CouponInfo) item).getCouponId());
		// The flag mirrors the open tab: status 1 sends on, and 0 sends off.
		intent.putExtra("flag", status == 1 ? "on" : "off");
		startActivity(intent);
	}

	class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CouponActivity.this).inflate(R.layout.coupon_list_item, null);
			}
			CouponInfo c = couponList.get(position);
			((TextView) convertView.findViewById(R.id.coupon_name)).setText(c.getCouponName());
			((TextView) convertView.findViewById(R.id.coupon_subtitle)).setText(c.getSubTitle());
			((TextView) convertView.findViewById(R.id.coupon_price)).setText("￥" + String.format("%.2f", c.getDiscountPrice()) + "  原价￥" + String.format("%.2f", c.getOriginalPrice()));
			return convertView;
		}
	}
}
