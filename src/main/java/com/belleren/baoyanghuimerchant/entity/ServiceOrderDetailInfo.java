/*
 * Holds the full detail of one order, shared by service orders and coupon orders, and builds it
 * from a detail response's resultData. Prices, times, codes and names are all kept as the text
 * received; only the order lines are turned into objects, through OrderItemInfo.JsonToOrderItems.
 * Because every read uses opt calls, a partial response still yields an object, with missing
 * values as empty strings. Both this class and its item type are Serializable, so a parsed detail
 * can be serialized whole.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 订单详情（get_merchant_order_detail 的 resultData），服务订单与优惠券订单共用
 */
public class ServiceOrderDetailInfo implements Serializable {
	/** 0、1 待确认，8 已确认，2 已完成 */
	private String orderStatus;
	/** 3 为线下订单 */
	private String orderType;
	/** 0 余额，1 支付宝网页，2 微信，3 线下付款，4 支付宝客户端 */
	private String payType;
	/**
	 * The fields from outTradeNo down to technicianName are plain text, set only from the matching
	 * JSON keys.
	 */
	private String outTradeNo;
	/**
	 * orderPrice, payPrice and pointDeduction stay strings, so any arithmetic on them needs
	 * parsing first.
	 */
	private String orderPrice;
	private String payPrice;
	private String pointDeduction;
	private String createdAt;
	private String payTime;
	private String completedAt;
	private String usedAt;
	private String customerName;
	private String customerMobile;
	private String technicianName;
	/**
	 * Null on a freshly constructed object; it is always non-null after JsonToServiceOrderDetail,
	 * because the parser returns an empty list for a missing array.
	 */
	private ArrayList<OrderItemInfo> orderItemList;

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public String getPointDeduction() {
		return pointDeduction;
	}

	public void setPointDeduction(String pointDeduction) {
		this.pointDeduction = pointDeduction;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getCompletedAt() {
		return completedAt;
	}

	public void setCompletedAt(String completedAt) {
		this.completedAt = completedAt;
	}

	public String getUsedAt() {
		return usedAt;
	}

	public void setUsedAt(String usedAt) {
		this.usedAt = usedAt;
	}

	/**
	 * The getter for customerName is spelled getCustonerName, while the setter is setCustomerName,
	 * and callers must use these exact names.
	 */
	public String getCustonerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public void setCustomerMobile(String customerMobile) {
		this.customerMobile = customerMobile;
	}

	public String getTechnicianName() {
		return technicianName;
	}

	public void setTechnicianName(String technicianName) {
		this.technicianName = technicianName;
	}

	public ArrayList<OrderItemInfo> getOrderItemList() {
		return orderItemList;
	}

	public void setOrderItemList(ArrayList<OrderItemInfo> orderItemList) {
		this.orderItemList = orderItemList;
	}

	/**
	 * 解析订单详情，订单项取自 orderItem 数组
	 */
	public static ServiceOrderDetailInfo JsonToServiceOrderDetail(JSONObject o) {
		// o must not be null; a key that is absent gives "", and one holding JSON null gives the
		// text "null".
		ServiceOrderDetailInfo info = new ServiceOrderDetailInfo();
		info.setOrderStatus(o.optString("orderStatus"));
		info.setOrderType(o.optString("orderType"));
		info.setPayType(o.optString("payType"));
		info.setOutTradeNo(o.optString("outTradeNo"));
		info.setOrderPrice(o.optString("orderPrice"));
		info.setPayPrice(o.optString("payPrice"));
		info.setPointDeduction(o.optString("pointDeduction"));
		info.setCreatedAt(o.optString("createdAt"));
		info.setPayTime(o.optString("payTime"));
		info.setCompletedAt(o.optString("completedAt"));
		info.setUsedAt(o.optString("usedAt"));
		info.setCustomerName(o.optString("customerName"));
		info.setCustomerMobile(o.optString("customerMobile"));
		info.setTechnicianName(o.optString("technicianName"));
		// optJSONArray returns null when orderItem is absent or is not an array, and
		// JsonToOrderItems turns that into an empty list.
		info.setOrderItemList(OrderItemInfo.JsonToOrderItems(o.optJSONArray("orderItem")));
		return info;
	}
}
