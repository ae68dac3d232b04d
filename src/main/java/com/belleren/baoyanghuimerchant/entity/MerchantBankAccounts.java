/*
 * Represents one bank account of a merchant and provides the signed request that lists the current
 * merchant's accounts, plus parsers for the reply. jsonToObjs walks the reply's "items" array and
 * hands each element to jsonToObj, which copies string fields into a new instance. Parse failures
 * are logged or printed and never reach the caller, so callers get an object or list that may be
 * partial rather than an exception.
 */
package com.belleren.baoyanghuimerchant.entity;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *ClassName:MerchantBankAccounts
 */
public class MerchantBankAccounts {
	
	/**
	 * All fields, including the two timestamps, are kept as the raw text from the reply, with no
	 * parsing or validation.
	 */
	private String accountId;
	
	private String merchantId;
	
	private String accountOwner;
	
	private String openingBank;
	
	private String openingBankBranch;
	
	private String accountNo;
	
	private String createdAt;
	
	private String updatedAt;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getAccountOwner() {
		return accountOwner;
	}

	public void setAccountOwner(String accountOwner) {
		this.accountOwner = accountOwner;
	}

	public String getOpeningBank() {
		return openingBank;
	}

	public void setOpeningBank(String openingBank) {
		this.openingBank = openingBank;
	}

	public String getOpeningBankBranch() {
		return openingBankBranch;
	}

	public void setOpeningBankBranch(String openingBankBranch) {
		this.openingBankBranch = openingBankBranch;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	/**
	 * Merchant id and user code come from the MApplication instance at call time. The sign is
	 * computed over the finished list with an empty second argument and appended last.
	 */
	public static RequestParams getApiParamsOfBankAccount(){
		String merchantid = MApplication.getInstance().getMerchantId();

		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

		nvpList.add(new BasicNameValuePair("operate", "GET"));
		nvpList.add(new BasicNameValuePair("request_content", "get_bank_accounts"));
		nvpList.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		nvpList.add(new BasicNameValuePair("merchant_id", merchantid));

		RequestParams params = new RequestParams();
		params.addBodyParameter(nvpList);
		params.addBodyParameter("sign", StringUtil.getSignString(nvpList, ""));

		return params;
	}
	
	public static MerchantBankAccounts jsonToObj(JSONObject item){
		MerchantBankAccounts m = new MerchantBankAccounts();
		
		// Keys are read in this order inside one try block, so the first missing key stops parsing
		// and leaves that field and every later one null. For example, no "createdAt" leaves
		// createdAt, merchantId, openingBank, openingBankBranch and updatedAt unset.
		try {
			m.setAccountId(item.getString("accountId"));
			m.setAccountNo(item.getString("accountNo"));
			m.setAccountOwner(item.getString("accountOwner"));
			m.setCreatedAt(item.getString("createdAt"));
			m.setMerchantId(item.getString("merchantId"));
			m.setOpeningBank(item.getString("openingBank"));
			m.setOpeningBankBranch(item.getString("openingBankBranch"));
			// The reply key read for updatedAt is "UpdateAt".
			m.setUpdatedAt(item.getString("UpdateAt"));
		} catch (Exception e) {
			Log.d("-------",e.toString());
		}

		return m;
	}
	
	public static List<MerchantBankAccounts> jsonToObjs(JSONObject resultData) {
		List<MerchantBankAccounts> cs = new ArrayList<MerchantBankAccounts>();
		try {
			// A reply without an "items" array throws here, and the method returns an empty list.
			JSONArray itemsArr = resultData.getJSONArray("items");

			for (int i = 0; i < itemsArr.length(); i++) {
				// A non-object element throws ClassCastException, and the catch returns the
				// accounts parsed before it. For example, a bad third item yields a two-element
				// list.
				JSONObject item = (JSONObject) itemsArr.get(i);
				cs.add(jsonToObj(item));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return cs;
		}
		return cs;
	}
	
    
}
