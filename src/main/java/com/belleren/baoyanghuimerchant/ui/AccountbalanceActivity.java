/*
 * Shows the store's balance, its frozen amount and a paged list of balance changes loaded from the
 * financial server. onCreate loads page 1. Each load runs in an AsyncTask whose result updates the
 * balance text, totalCash and the list, and onLoadMore extends the list by requesting mPageNum.
 * HasFootView both decides whether more pages remain and advances mPageNum, so it runs once per
 * successful load. The withdraw button opens the withdrawal screen only when the last loaded
 * totalCash is above zero.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.AccountBalanceInfo;
import com.belleren.baoyanghuimerchant.service.AccounBalanceService;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.ui.widget.XListView;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AccountbalanceActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private LinearLayout mBack;
	private TextView mWithdrawal, mAccountBalance, mFreezedTxt;
	private TextView mIncome;
	/**
	 * mPageNum is the next page to request, starting at 1; total is the record count reported by
	 * the server.
	 */
	private int mPageNum = 1, mPageSize = 20, total;
	private XListView mAccountChange;
	private List<AccountBalanceInfo> datalist;
	private AccountAdapter mAccountAdapter;
	private String storeBalance, storeFreezed;

	/**
	 * Available cash from the last successful response. A failed parse resets it to 0, which
	 * blocks withdrawal.
	 */
	private double totalCash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountbalance_activity);
		datalist = new ArrayList<AccountBalanceInfo>();
		initView();
		loadData(mPageNum);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * pageNum is captured when the call is made. The request is built in the background and the
	 * reply is handled on the main thread, where both the success path and the catch path dismiss
	 * the loading dialog.
	 */
	private void loadData(final int pageNum) {
		new AsyncTask<Void, Void, String>() {
			LoadingDialog loadingDialog;

			@Override
			protected void onPreExecute() {
				loadingDialog = new LoadingDialog(AccountbalanceActivity.this,
						R.style.dialogNeed, "读取中...");
				loadingDialog.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content", "get_my_store_details");
				param.put("usercode", MApplication.getInstance().getUserCode());
				param.put("current_page_num", pageNum + "");
				param.put("merchant_id", MApplication.getInstance()
						.getMerchantId());
				param.put("page_size", mPageSize + "");
				// The sign is computed over the map as filled so far, so it is put in after every
				// other parameter.
				param.put("sign",
						StringUtil.getSignString(param, ""));
				return URLClientUtil.AccessWebUtil(param,
						Constant.FinancialServerUrl);
			}

			@Override
			protected void onPostExecute(String resultStr) {
				Log.d("----------------get store_details", resultStr);
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						JSONObject resultData = jsonObject
								.getJSONObject("resultData");

						totalCash = resultData.getDouble("totalCash");
						storeBalance = resultData.getString("storeBalance");
						total = resultData.getInt("total");
						storeFreezed = resultData.getString("storeFreezed");

						// An empty list is replaced by the parsed page instead of appended to, so
						// datalist then refers to the list returned by JsonToAccount.
						if (datalist.size() == 0) {
							datalist = AccounBalanceService
									.JsonToAccount(resultData);
						} else {
							datalist.addAll(AccounBalanceService
									.JsonToAccount(resultData));
						}

						// setAdapter passes the same list reference each time, so the adapter sees
						// later appends.
						setAdapter(datalist);
						mAccountAdapter.notifyDataSetChanged();
						mAccountChange.stopLoadMore();
						// HasFootView increments mPageNum when more records remain, so the next
						// onLoadMore asks for the following page.
						mAccountChange.setPullLoadEnable(HasFootView());
						mAccountBalance.setText(String.format("%.2f", Utils
								.parseDouble(storeBalance)) + "");
						mFreezedTxt.setText("(其中有"
								+ String.format("%.2f",
										Utils.parseDouble(storeFreezed))
								+ "元被冻结)");
						System.out.println(resultData);
					} else if (code.equals("90002")) {
						mAccountChange.stopLoadMore();
						startActivity(new Intent(AccountbalanceActivity.this,
								LoginActivity.class));
					} else {
						mAccountChange.stopLoadMore();
						showMsg(jsonObject.getString("message"));
					}
					loadingDialog.dismiss();
				} catch (Exception e) {
					mAccountChange.stopLoadMore();
					loadingDialog.dismiss();
					showMsg("请求失败，请稍后重试");
					totalCash = 0;
					mAccountBalance.setText("0");
					mFreezedTxt.setText("(其中有0元被冻结)");
				}
			}
		}.execute();
	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.account_balance_back_ll);
		mWithdrawal = (TextView) findViewById(R.id.tv_withdrawal);
		mIncome = (TextView) findViewById(R.id.tv_income);
		mAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
		mAccountChange = (XListView) findViewById(R.id.lv_account_balance);
		mFreezedTxt = (TextView) findViewById(R.id.store_freezed_txt);

		// Only pulling up to load more is enabled, with auto-load on; onRefresh does nothing.
		mAccountChange.setPullRefreshEnable(false);
		mAccountChange.setXListViewListener(this);
		mAccountChange.setAutoLoadEnable(true);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWithdrawal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// totalCash stays zero until the first load succeeds, so a tap before that only
				// shows the insufficient-balance message.
				if (totalCash > 0) {
					Intent i = new Intent(AccountbalanceActivity.this,
							GetMyGoldActivity.class);
					i.putExtra("total_cash", totalCash);
					startActivity(i);
				} else {
					showMsg("可用储值余额不足，不能提现");
				}
			}
		});

		mIncome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccountbalanceActivity.this,
						FinancialDetailActivity.class));
			}
		});

	}

	/**
	 * Example: total 45 and page size 20. After page 1 the list holds 20, so mPageNum becomes 2
	 * and load-more stays on. After page 3 it holds 45, which is not below 45, so the method
	 * returns false and mPageNum stays 3.
	 */
	private boolean HasFootView() {
		if (datalist.size() < total) {
			mPageNum++;
			return true;
		} else {
			return false;
		}
	}

	private void setAdapter(List<AccountBalanceInfo> list) {
		if (mAccountAdapter == null) {
			mAccountAdapter = new AccountAdapter(AccountbalanceActivity.this);
			mAccountAdapter.setDataList(list);
			mAccountChange.setAdapter(mAccountAdapter);
			mAccountAdapter.notifyDataSetChanged();
		} else {
			mAccountAdapter.setDataList(list);
			mAccountAdapter.notifyDataSetChanged();
		}
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		loadData(mPageNum);
	}
}
