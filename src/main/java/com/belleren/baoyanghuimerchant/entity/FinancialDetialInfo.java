/*
 * Builds the signed request for one month's income breakdown and turns the reply into a month
 * total plus a list of day/amount string pairs. jsonToFinanInfoDetail parses the daily entries and
 * the month total in separate try blocks, so either one can be missing without losing the other.
 * When the server sends no days for a month that is not after the current one, it fills in a zero
 * for every day of that month instead.
 */
package com.belleren.baoyanghuimerchant.entity;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *ClassName:FinancialDetialInfo
 */
public class FinancialDetialInfo {
	
	private Double monthAmount;
	
	/**
	 * Each element is a two-item array: the day label at index 0 and the amount text at index 1.
	 */
	private List<String[]> dailyAmount;

	public Double getMonthAmount() {
		return monthAmount;
	}

	public void setMonthAmount(Double monthAmount) {
		this.monthAmount = monthAmount;
	}

	public List<String[]> getDailyAmount() {
		return dailyAmount;
	}

	public void setDailyAmount(List<String[]> dailyAmount) {
		this.dailyAmount = dailyAmount;
	}
	
	
	/**
	 * Merchant id and user code are read from the MApplication instance at call time. The sign is
	 * computed last, over the full list, with an empty second argument, so every field added above
	 * is covered by it.
	 */
	public static RequestParams getApiParamsOfFinancialDetail(int year, int month, int inputType){
		String merchantid = MApplication.getInstance().getMerchantId();

		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

		nvpList.add(new BasicNameValuePair("operate", "GET"));
		nvpList.add(new BasicNameValuePair("request_content", "get_monthly_financial_information"));
		nvpList.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		nvpList.add(new BasicNameValuePair("merchant_id", merchantid));
		nvpList.add(new BasicNameValuePair("month", month+""));
		nvpList.add(new BasicNameValuePair("year", year+""));
		nvpList.add(new BasicNameValuePair("income_type", inputType+""));

		RequestParams params = new RequestParams();
		params.addBodyParameter(nvpList);
		params.addBodyParameter("sign", StringUtil.getSignString(nvpList, ""));

		return params;
	}
	
	public static FinancialDetialInfo jsonToFinanInfoDetail(JSONObject item,int selectedMonth, int selectedYear){
		FinancialDetialInfo m = new FinancialDetialInfo();
		
		try {
			JSONArray monthlyArray = item.getJSONArray("dailyAmount");
			if(monthlyArray != null){
				List<String[]> dailys = new ArrayList<String[]>();
				Log.d("--------:",monthlyArray.length()+"");
				
				// 没有数据且所选月份不晚于当前月份时，按天补0
				if(monthlyArray.length() == 0 && (selectedYear < BaseUtil.getNowYear()
						|| (selectedYear == BaseUtil.getNowYear() && selectedMonth <= BaseUtil.getNowMonth()))){
					// Example: for a past month where this helper returns 30, the loop adds 30
					// pairs, running from "30","0" down to "1","0", so the list is in descending
					// day order. A future month with no data falls to the else branch and yields
					// an empty list.
					int days = BaseUtil.calDayByYearAndMonth(selectedYear,selectedMonth);
					
					for(int i = days;i > 0;i--){
						String[] daily = new String[2];
						daily[0] = i+"";
						daily[1] = 0+"";
						dailys.add(daily);
					}
					
				}else{
					// Entries keep the server's order. A missing "dayStr" or "dayAmount" throws,
					// which skips setDailyAmount and leaves the list null rather than partial.
					for(int i = 0 ; i < monthlyArray.length(); i++){
						String[] daily = new String[2];
						daily[0] = monthlyArray.getJSONObject(i).getString("dayStr");
						daily[1] = monthlyArray.getJSONObject(i).getString("dayAmount");
						dailys.add(daily);
					}
				}
				
				m.setDailyAmount(dailys);
			}
		} catch (Exception e) {
			Log.d("-------",e.toString());
		}
		
		try {
			// Read separately, so monthAmount stays null only when this key is missing or not
			// numeric.
			m.setMonthAmount(item.getDouble("monthAmount"));
		} catch (Exception e) {
			Log.d("-------",e.toString());
		}
		
		return m;
	}
	
	
	
}
