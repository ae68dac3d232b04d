/*
 * Lists the merchants where a given coupon can be used, fetched from the server 20 at a time.
 * onCreate injects the views, reads couponId and requests page 1. Each response appends to
 * merchantList, records the server's total, and updates the adapter and footer. Load-more advances
 * currentPage and repeats the request. The footer stays enabled only while fewer merchants are
 * loaded than the total. Refresh does nothing.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.MerchantInfo2;
import com.belleren.baoyanghuimerchant.service.CouponService;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.ui.widget.XListView;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 优惠券适用商家列表
 */
@ContentView(R.layout.activity_suit_merchant)
public class SuitMerchantActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Collects merchants from all pages; it is only appended to, never cleared.
	 */
	ArrayList<MerchantInfo2> merchantList = new ArrayList<MerchantInfo2>();
	private LoadingDialog myDialog;
	private SuitMerchantAdapter merchantAdapter;
	URLClientUtil clientUtil;
	String couponId;
	@ViewInject(R.id.message_listView)
	private XListView listView;
	private LayoutInflater inflater;

	/**
	 * Server-reported number of merchants, compared with merchantList.size() to decide whether
	 * more pages remain.
	 */
	private int totalCount;
	private int pageSize = 20;
	/**
	 * 1-based page number sent as current_page_num.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the @ContentView layout and fills @ViewInject fields; it must run before
		// initView looks up the title view.
		ViewUtils.inject(this);
		initView();
		// Read before loadMerchant, which puts it in the request.
		couponId = getIntent().getStringExtra("couponId");
		clientUtil = new URLClientUtil();
		loadMerchant();
	}

	private void initView() {
		((TextView) findViewById(R.id.title1_txt)).setText("适用商家");
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 查询该券的适用优惠商家
	 */
	private void loadMerchant() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_merchant_places");
		param.put("coupon_id", couponId);
		param.put("current_page_num", currentPage + "");
		param.put("page_size", pageSize + "");
		// Signature added last so it covers all other request parameters.
		param.put("sign", StringUtil.getSignString(param, ""));
		clientUtil.loadData(SuitMerchantActivity.this, param,
				Constant.MerchantsServerUrl, true, true,
				new URLClientUtil.InitViewListener() {

					@Override
					public void initView(boolean hasParam, Object... obj) {
						// When the callback reports no data, the list and footer are left as they
						// were.
						if (hasParam) {
							try {
								JSONObject resultData = (JSONObject) obj[0];
								merchantList.addAll(CouponService
										.jsonToMerchantList(resultData));
								totalCount = resultData.getInt("total");
								setAdapter();
								hasFootView();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * The first call configures the list view and attaches the adapter; later calls only notify it
	 * of the new rows.
	 */
	private void setAdapter() {

		if (merchantAdapter == null) {
			// Load-more starts disabled here; hasFootView, called right after, enables it if pages
			// remain.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			listView.setXListViewListener(this);
			listView.setAutoLoadEnable(false);// 自动加载
			merchantAdapter = new SuitMerchantAdapter();
			listView.setAdapter(merchantAdapter);
		}
		merchantAdapter.notifyDataSetChanged();
	}

	/**
	 * Example: with a total of 45, the list holds 20 after page 1, so the footer is enabled; after
	 * page 3 it holds 45, so the footer is disabled. stopLoadMore ends the footer's loading state
	 * either way.
	 */
	private boolean hasFootView() {
		boolean hasFootView = false;
		// 判断是否有下一页，有显示加载更多
		if (merchantList.size() < totalCount) {
			hasFootView = true;
		}
		listView.setPullLoadEnable(hasFootView);
		listView.stopLoadMore();
		return hasFootView;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The next page's rows are appended to the existing list by the response callback.
		currentPage += 1;
		loadMerchant();
	}

	class SuitMerchantAdapter extends BaseAdapter {

		/**
		 * One holder field shared across rows; it is reassigned on every getView call.
		 */
		ViewHolder holder;

		public SuitMerchantAdapter() {

		}

		@Override
		public int getCount() {
			return merchantList.size();
		}

		@Override
		public Object getItem(int position) {
			return merchantList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row only when none is recycled; recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_suit_list_item, null);
				holder.merchant_name = (TextView) convertView
						.findViewById(R.id.merchant_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.merchant_name.setText(merchantList.get(position)
					.getPlaceName());
			return convertView;
		}

		class ViewHolder {
			TextView merchant_name;
		}
	}

	@OnClick(R.id.back_ll)
	public void back(View view) {
		finish();
	}
}
