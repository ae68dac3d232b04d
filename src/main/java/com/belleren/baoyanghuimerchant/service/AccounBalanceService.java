/*
 * Stateless parser with one static method that turns the items array of a store details response
 * into AccountBalanceInfo records, keeping every value as text.
 */
package com.belleren.baoyanghuimerchant.service;

import android.util.Log;

import com.belleren.baoyanghuimerchant.entity.AccountBalanceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析 get_my_store_details 应答中的余额变动记录(items)
 */
public class AccounBalanceService {

	/**
	 * 没有 items 时返回空列表，不返回 null
	 */
	public static List<AccountBalanceInfo> JsonToAccount(JSONObject resultData) {
		List<AccountBalanceInfo> list = new ArrayList<AccountBalanceInfo>();
		try {
			// A missing items array throws and is caught, giving an empty list; if the third
			// element is not an object, for example, the two records before it are returned.
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				JSONObject item = itemsArr.getJSONObject(i);
				AccountBalanceInfo info = new AccountBalanceInfo();
				// optString gives "" for an absent key and the text "null" for a JSON null value.
				info.setChangeType(item.optString("changeType"));
				info.setAmount(item.optString("amount"));
				info.setAccountBalance(item.optString("accountBalance"));
				info.setUpdatedAt(item.optString("updatedAt"));
				list.add(info);
			}
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return list;
	}
}
