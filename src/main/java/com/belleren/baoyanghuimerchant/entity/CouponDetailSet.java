/*
 * Serializable line of a coupon package, held in CouponDetail's couponDetailSet list; count stays
 * text, while totalPrice is a double that defaults to 0.0.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;

/**
 * 优惠券套餐中的一项：内容、数量、单位、总价
 */
public class CouponDetailSet implements Serializable {

	private String content;
	private String count;
	/** 单位，可能为空或文字 "null" */
	private String unit;
	private double totalPrice;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * Returned unchanged, so a display must treat both an empty string and the text "null" as
	 * having no unit.
	 */
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
}
