/*
 * Withdrawal screen. onCreate shows the withdrawable total from the Intent and fetches the
 * merchant's bank accounts, and the first account returned becomes mBankAccount. submit checks the
 * typed amount against that account and totalCash; only when every check passes does withdraw post
 * the request, and the screen closes once its callback fires. mBankAccount stays null until the
 * fetch succeeds with at least one account, so submit refuses until then.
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.MerchantBankAccounts;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 提现：显示可提现金额(total_cash)和商户的银行账户，输入不超过可提现金额的金额后提交提现申请
 */
@ContentView(R.layout.activity_get_my_gold)
public class GetMyGoldActivity extends BaseActivity {
	@ViewInject(R.id.total_cash_txt)
	private TextView mTotalCashTxt;
	@ViewInject(R.id.bank_account_txt)
	private TextView mBankAccountTxt;
	@ViewInject(R.id.amount_edit)
	private EditText mAmountEdit;
	/**
	 * Withdrawable balance from the "total_cash" extra. It defaults to 0, and then every positive
	 * amount fails the limit check.
	 */
	private double totalCash;
	private MerchantBankAccounts mBankAccount;

	@OnClick(R.id.layout_back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.submit_btn)
	public void submit(View view) {
		String amountStr = mAmountEdit.getText().toString().trim();
		double amount = Utils.parseDouble(amountStr);
		// The checks run in this order, so a missing account is reported before any amount error.
		// With totalCash 100, "150" is rejected and "100" passes.
		if (mBankAccount == null) {
			BaseUtil.showToast(this, "没有可提现的银行账户");
		} else if (TextUtils.isEmpty(amountStr)) {
			BaseUtil.showToast(this, "请输入提现金额");
		} else if (amount <= 0) {
			BaseUtil.showToast(this, "请输入正确的提现金额");
		} else if (amount > totalCash) {
			BaseUtil.showToast(this, "提现金额不能超过可提现金额");
		} else {
			// The trimmed string is sent as typed, not the parsed double.
			withdraw(amountStr);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		totalCash = getIntent().getDoubleExtra("total_cash", 0);
		mTotalCashTxt.setText(String.format("%.2f", totalCash) + "元");
		getBankAccount();
	}

	private void getBankAccount() {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.FinancialServerUrl, MerchantBankAccounts.getApiParamsOfBankAccount(), new RequestCallBack<String>() {
			// Created in onStart, so onFailure and onSuccess rely on onStart having run first.
			LoadingDialog loadingDialog;

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = new LoadingDialog(GetMyGoldActivity.this, R.style.dialogNeed, "获取中...");
				loadingDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				BaseUtil.showToast(GetMyGoldActivity.this, "网络断开,请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				Log.d("----------------get_bank_accounts", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String code = jsonObject.getString("code");
					// "0" means success. "90002" logs the user out and sends them to
					// LoginActivity, and any other code shows the server's message.
					if (code.equals("0")) {
						List<MerchantBankAccounts> accounts = MerchantBankAccounts.jsonToObjs(jsonObject.getJSONObject("resultData"));
						if (accounts.size() > 0) {
							// Only the first account is used, even when several come back.
							mBankAccount = accounts.get(0);
							mBankAccountTxt.setText(mBankAccount.getOpeningBank() + " " + mBankAccount.getOpeningBankBranch()
									+ "\n" + mBankAccount.getAccountOwner() + "  " + mBankAccount.getAccountNo());
						} else {
							mBankAccountTxt.setText("未绑定银行账户");
						}
					} else if (code.equals("90002")) {
						MApplication.getInstance().logout(true);
						startActivity(new Intent(GetMyGoldActivity.this, LoginActivity.class));
						finish();
					} else {
						BaseUtil.showToast(GetMyGoldActivity.this, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					// Parse errors are only logged, which leaves mBankAccount as it was.
					Log.d("---------", e.toString());
				}
			}
		});
	}

	/** 提现申请：金额提现到所选银行账户，成功后关闭本页 */
	private void withdraw(String amount) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "POST");
		param.put("request_content", "withdraw_cash");
		param.put("usercode", MApplication.getInstance().getUserCode());
		param.put("merchant_id", MApplication.getInstance().getMerchantId());
		param.put("account_id", mBankAccount.getAccountId());
		param.put("amount", amount);
		// Signed with an empty second argument, unlike the merchant requests that pass an id.
		param.put("sign", StringUtil.getSignString(param, ""));
		new URLClientUtil().loadData(this, param, Constant.FinancialServerUrl, true, true, new URLClientUtil.InitViewListener() {
			@Override
			public void initView(boolean hasParam, Object... obj) {
				// Runs whenever the callback fires, without looking at hasParam.
				BaseUtil.showToast(GetMyGoldActivity.this, "提现申请已提交");
				finish();
			}
		});
	}
}
