/*
 * Builds the signed overview request for the current merchant and turns the reply into a list of
 * monthly amounts plus three totals. jsonToFinanInfo reads each value in its own try block, so a
 * missing key leaves only that value at its default, a null list or 0.0. The combined month total
 * is then derived from the coupon and service amounts instead of being read from the reply.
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
 *ClassName:FinancialInfo
 */
public class FinancialInfo {
	
	/**
	 * One Double for each element of the reply's "monthlyAmount" array, kept in array order.
	 */
	private List<Double> monthlyAmountList;
	
	/**
	 * Filled from the "totalIncome" key of the reply.
	 */
	private double totaAmount;
	
	/**
	 * Not read from the reply: jsonToFinanInfo sets it to monthCouponAmount plus
	 * monthServiceAmount.
	 */
	private double monthTotalAmount;
	
	private double monthServiceAmount;
	
	private double monthCouponAmount;

	public List<Double> getMonthlyAmountList() {
		return monthlyAmountList;
	}

	public void setMonthlyAmountList(List<Double> monthlyAmountList) {
		this.monthlyAmountList = monthlyAmountList;
	}

	public double getMonthTotalAmount() {
		return monthTotalAmount;
	}

	public void setMonthTotalAmount(double monthTotalAmount) {
		this.monthTotalAmount = monthTotalAmount;
	}

	public double getMonthServiceAmount() {
		return monthServiceAmount;
	}

	public void setMonthServiceAmount(double monthServiceAmount) {
		this.monthServiceAmount = monthServiceAmount;
	}

	public double getMonthCouponAmount() {
		return monthCouponAmount;
	}

	public void setMonthCouponAmount(double monthCouponAmount) {
		this.monthCouponAmount = monthCouponAmount;
	}


	public double getTotaAmount() {
		return totaAmount;
	}

	public void setTotaAmount(double totaAmount) {
		this.totaAmount = totaAmount;
	}
	
	/**
	 * Sends the four pairs below. The sign is added last and is computed over those pairs with an
	 * empty second argument.
	 */
	public static RequestParams getApiParamsOfFinancial(){
		String merchantid = MApplication.getInstance().getMerchantId();

		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

		nvpList.add(new BasicNameValuePair("operate", "GET"));
		nvpList.add(new BasicNameValuePair("request_content", "get_financial_information"));
		nvpList.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		nvpList.add(new BasicNameValuePair("merchant_id", merchantid));

		RequestParams params = new RequestParams();
		params.addBodyParameter(nvpList);
		params.addBodyParameter("sign", StringUtil.getSignString(nvpList, ""));

		return params;
	}
	
	public static FinancialInfo jsonToFinanInfo(JSONObject item){
		FinancialInfo m = new FinancialInfo();
		
		try {
			JSONArray monthlyArray = item.getJSONArray("monthlyAmount");
			if(monthlyArray != null){
				List<Double> monly = new ArrayList<Double>();
				
				// If any element lacks a numeric "monthAmount", the exception jumps past
				// setMonthlyAmountList, so the field stays null instead of holding a partial list.
				for(int i = 0 ; i < monthlyArray.length(); i++){
					monly.add(monthlyArray.getJSONObject(i).getDouble("monthAmount"));
				}
				
				Log.d("-------",":"+monly.size());
				m.setMonthlyAmountList(monly);
			}
		} catch (Exception e) {
			Log.d("-------",e.toString());
		}
		
		
		try {
			m.setTotaAmount(item.getDouble("totalIncome"));
		} catch (Exception e) {
			Log.d("-------",e.toString());
		}
		
		try {
			m.setMonthCouponAmount(item.getDouble("monthPayedCouponAmount"));
		} catch (Exception e) {
			Log.d("-------",e.toString());
		}
		
		try {
			m.setMonthServiceAmount(item.getDouble("monthPayedServiceAmount"));
		} catch (Exception e) {
			Log.d("-------",e.toString());
		}
		
		// Runs after both reads, so a missing part counts as 0.0. For example, coupon 120.5 and
		// service 79.5 give 200.0, and coupon missing with service 79.5 gives 79.5.
		m.setMonthTotalAmount(m.getMonthCouponAmount()+m.getMonthServiceAmount());
		
		return m;
	}
	
	
	
}
