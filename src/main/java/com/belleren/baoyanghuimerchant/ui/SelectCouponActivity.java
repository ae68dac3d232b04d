/*
 * Shows a paged list of coupons fetched from the coupon server and lets the user pick one to hand
 * back to the calling screen. onCreate injects the views, wires the list to the adapter, then
 * requests page 1. onLoadMore requests each later page, and the response callback either replaces
 * or extends dataList before hasFootView decides whether more can load. The adapter reports picks
 * through onItemSelected, and the send button returns the last pick as the activity result.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import com.belleren.baoyanghuimerchant.entity.CouponInfo;
import com.belleren.baoyanghuimerchant.ui.adapter.SelectCouponAdapter;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.ui.widget.XListView;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择优惠券
 * 
 */
@ContentView(R.layout.activity_select_coupon)
public class SelectCouponActivity extends BaseActivity implements XListView.IXListViewListener, SelectCouponAdapter.mItemSelectListener {

	private SelectCouponAdapter couponAdapter;
	@ViewInject(R.id.coupon_listview)
	private XListView data_Listview;
	/**
	 * Shared with the adapter; the first-page response swaps in a new list object, so the adapter
	 * is handed the list again after every load.
	 */
	private List<CouponInfo> dataList = new ArrayList<CouponInfo>();
	private int mPageSize = 20;// 每页显示数量
	private int mCurrentPage = 1;// 当前页
	/**
	 * Set only from the first-page response and compared with the loaded count in hasFootView.
	 */
	private int mTotalNum;// 总共有多少条数据

	/**
	 * Stays null until the adapter reports a pick; a later pick replaces an earlier one.
	 */
	private CouponInfo selectedCoupon;

	@OnClick(R.id.top_back_btn)
	public void back(View v) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		initData(true, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.top_save_btn).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.top_save_btn)).setText("发送");
		((TextView) findViewById(R.id.title1_txt)).setText("优惠券推荐");
		// Paging stays off until the first response shows whether more rows exist; refresh stays
		// off because onRefresh does nothing.
		data_Listview.setPullLoadEnable(false);
		data_Listview.setPullRefreshEnable(false);
		data_Listview.setXListViewListener(this);
		couponAdapter = new SelectCouponAdapter(this);
		couponAdapter.setDataList(dataList);
		couponAdapter.setItemSelectListener(this);
		data_Listview.setAdapter(couponAdapter);
	}

	private void initData(final boolean isFirst, final int currentPage) {
		HttpUtils httpUtil = new HttpUtils();
		// Each call posts the page number and page size; isFirst, captured by the callback,
		// decides whether the result replaces or extends the list.
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CouponServerUrl, CouponInfo.getApiParamsOfCoupon(currentPage, mPageSize, 1), new RequestCallBack<String>() {
			LoadingDialog loadingDialog;

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = new LoadingDialog(SelectCouponActivity.this, R.style.dialogNeed, "获取中...");
				loadingDialog.show();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				loadingDialog.dismiss();
				data_Listview.stopLoadMore();
				BaseUtil.showToast(SelectCouponActivity.this, "网络异常,请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("--------get coupon---add by xyz-----", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String code = jsonObject.getString("code");
					jsonObject.getString("message");
					if (code.equals("0")) {// 查询成功
						JSONObject resultData = jsonObject.getJSONObject("resultData");
						JSONArray jsonArray = resultData.getJSONArray("items");
						// An empty page shows the no-data text, and nothing in this class hides it
						// again.
						if (jsonArray.length() == 0) {
							SelectCouponActivity.this.findViewById(R.id.none_data_text).setVisibility(View.VISIBLE);
						}
						if (isFirst) {
							// With total 45 and page size 20, the list holds 20 rows after page 1
							// and 40 after page 2, so paging stays on; after page 3 it holds 45
							// and paging turns off.
							mTotalNum = resultData.getInt("total");
							dataList = CouponInfo.getCouponListByJosn(resultData);
							couponAdapter.setDataList(dataList);
							couponAdapter.notifyDataSetChanged();
						} else {
							dataList.addAll(CouponInfo.getCouponListByJosn(resultData));
							// A failed request leaves the counter alone, so the next pull asks for
							// the same page again.
							mCurrentPage = currentPage;
							couponAdapter.setDataList(dataList);
							couponAdapter.notifyDataSetChanged();
						}
						hasFootView();
					} else if (code.equals("90002")) {
						startActivity(new Intent(SelectCouponActivity.this, LoginActivity.class));
					} else {
						BaseUtil.showToast(SelectCouponActivity.this, jsonObject.getString("message"));
						data_Listview.stopLoadMore();
					}
					loadingDialog.dismiss();
				} catch (Exception e) {
					Log.d("---------", e.toString());
					loadingDialog.dismiss();
					data_Listview.stopLoadMore();
				}
			}
		});
	}

	/**
	 * 加载更多
	 * 
	 * @return 是否还有更多数据
	 */
	private boolean hasFootView() {
		// 加载更多的设置
		boolean hasFootView = (dataList.size() < mTotalNum ? true : false);
		// The load-more footer is shown only while fewer rows are loaded than the server total.
		data_Listview.setPullLoadEnable(hasFootView);
		data_Listview.stopLoadMore();
		return hasFootView;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// the page counter moves on only when the next page has arrived
		initData(false, mCurrentPage + 1);
	}

	@OnClick(R.id.save_layout)
	private void sendCouponMsg(View v) {
		// With nothing picked, no result is set, so the caller receives the default canceled
		// result.
		if (selectedCoupon != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The caller reads the pick under the key "couponInfo".
			bundle.putSerializable("couponInfo", selectedCoupon);
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
		}

		this.finish();
	}

	@Override
	public void onItemSelected(CouponInfo couponInfo) {
		selectedCoupon = couponInfo;
	}
}
