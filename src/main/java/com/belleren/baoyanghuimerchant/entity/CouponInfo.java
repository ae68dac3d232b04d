/*
 * Represents one row of the merchant's coupon list and bundles both sides of fetching that list.
 * getApiParamsOfCoupon builds the signed request parameters from the session stored in
 * MApplication. getCouponListByJosn turns the response's items array into objects through
 * jsonToObj. Neither parser lets an exception escape: failures are logged and whatever was read so
 * far is returned.
 */
package com.belleren.baoyanghuimerchant.entity;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商户的优惠券（列表中的一行）
 */
public class CouponInfo implements Serializable {

	private String couponId;
	private String couponName;
	private String subTitle;
	/** 原价 */
	private double originalPrice;
	/** 优惠价 */
	private double discountPrice;

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	/**
	 * 商户优惠券列表的请求参数
	 * @param status 1 上线中，0 已下线
	 */
	public static RequestParams getApiParamsOfCoupon(int currentPage, int pageSize, int status) {
		// The same list is sent as body parameters and passed to StringUtil.getSignString, so any
		// new parameter must be added here, before the sign is computed from the list.
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("operate", "GET"));
		nvpList.add(new BasicNameValuePair("request_content", "get_merchant_coupons"));
		// Reads the ids from MApplication's stored session, so MApplication must have been
		// created; before login both values are "" and are sent that way.
		nvpList.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getMerchantId()));
		nvpList.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		// The int arguments become text by concatenation: for example, currentPage 2, pageSize 10
		// and status 1 are sent as "2", "10" and "1".
		nvpList.add(new BasicNameValuePair("online_flg", status + ""));
		nvpList.add(new BasicNameValuePair("current_page_num", currentPage + ""));
		nvpList.add(new BasicNameValuePair("page_size", pageSize + ""));

		RequestParams params = new RequestParams();
		params.addBodyParameter(nvpList);
		params.addBodyParameter("sign", StringUtil.getSignString(nvpList, ""));
		return params;
	}

	/**
	 * getString and getDouble throw on a missing key, and the catch then returns a partly filled
	 * object. If subTitle is missing, for example, couponId and couponName are set, but subTitle
	 * stays null and both prices stay 0.0.
	 */
	public static CouponInfo jsonToObj(JSONObject item) {
		CouponInfo c = new CouponInfo();
		try {
			c.setCouponId(item.getString("couponId"));
			c.setCouponName(item.getString("couponName"));
			c.setSubTitle(item.getString("subTitle"));
			c.setOriginalPrice(item.getDouble("originalPrice"));
			c.setDiscountPrice(item.getDouble("discountPrice"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return c;
	}

	/** 解析 resultData 中的 items */
	public static List<CouponInfo> getCouponListByJosn(JSONObject resultData) {
		// A missing items array throws and the catch returns an empty list; if a later element is
		// not an object, the coupons parsed before it are kept and the rest are dropped.
		List<CouponInfo> list = new ArrayList<CouponInfo>();
		try {
			JSONArray items = resultData.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				list.add(jsonToObj(items.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
