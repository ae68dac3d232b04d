/*
 * Holds one coupon order row and parses the items array of the merchant's coupon order list. Every
 * field is read with opt calls, so a missing key gives an empty string, or 0.0 for
 * merchantGetMoney, instead of an exception. Status, count, time and price stay text, and only the
 * merchant's share is numeric.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券订单列表中的一条订单（get_merchant_coupon_orders 的 items）
 */
public class CouponOrderInfo implements Serializable {
	private String orderId;
	/** 1 已付款，2 已完成，3 已退款，9 已取消 */
	private String orderStatus;
	private String couponId;
	private String couponName;
	private String buyCount;
	private String payTime;
	private String payPrice;
	/** 核销门店 */
	private String placeName;
	/** 商铺用户所得 */
	private double merchantGetMoney;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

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

	public String getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public double getMerchantGetMoney() {
		return merchantGetMoney;
	}

	public void setMerchantGetMoney(double merchantGetMoney) {
		this.merchantGetMoney = merchantGetMoney;
	}

	/**
	 * 解析 resultData 中的 items；没有时返回空列表
	 */
	public static List<CouponOrderInfo> JsonToCouponOrder(JSONObject resultData) {
		// resultData itself must not be null, because only the missing-array case is handled
		// below.
		List<CouponOrderInfo> list = new ArrayList<CouponOrderInfo>();
		JSONArray items = resultData.optJSONArray("items");
		// An absent items key, or a value that is not an array, makes optJSONArray return null,
		// and the method returns the empty list.
		if (items == null) {
			return list;
		}
		for (int i = 0; i < items.length(); i++) {
			// Each element is expected to be a JSON object, since the reads that follow call
			// methods on o directly.
			JSONObject o = items.optJSONObject(i);
			CouponOrderInfo info = new CouponOrderInfo();
			// optString turns an explicit JSON null into the text "null", while an absent key
			// becomes "".
			info.setOrderId(o.optString("orderId"));
			info.setOrderStatus(o.optString("orderStatus"));
			info.setCouponId(o.optString("couponId"));
			info.setCouponName(o.optString("couponName"));
			info.setBuyCount(o.optString("buyCount"));
			info.setPayTime(o.optString("payTime"));
			// payPrice stays text exactly as sent, for example "12.50", whereas merchantGetMoney
			// is converted to a number.
			info.setPayPrice(o.optString("payPrice"));
			info.setPlaceName(o.optString("placeName"));
			// With the fallback of 0, a missing or non-numeric value becomes 0.0, and a numeric
			// string such as "12.5" is converted to 12.5.
			info.setMerchantGetMoney(o.optDouble("merchantGetMoney", 0));
			list.add(info);
		}
		return list;
	}
}
