/*
 * Holds one service order row: order id, status, licence plate, service time, vehicle description
 * and amount paid. JsonToServiceOrder parses the items array of the order list response, reading
 * each field with opt calls so that missing keys do not throw. Only payPrice is numeric; every
 * other value stays text.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务订单列表中的一条订单（get_merchant_service_orders 的 items）
 */
public class ServiceOrderInfo implements Serializable {
	private String orderId;
	/** 0、1 待确认，8 已确认（待服务），2 已完成 */
	private String orderStatus;
	private String licenseNumber;
	private String serviceTime;
	private String brand;
	private String series;
	private String model;
	private String styleYear;
	private String salesName;
	/**
	 * Unlike the detail class, which keeps payPrice as text, this row keeps it as a double.
	 */
	private double payPrice;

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

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getStyleYear() {
		return styleYear;
	}

	public void setStyleYear(String styleYear) {
		this.styleYear = styleYear;
	}

	public String getSalesName() {
		return salesName;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}

	public double getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(double payPrice) {
		this.payPrice = payPrice;
	}

	/**
	 * 解析 resultData 中的 items；没有时返回空列表
	 */
	public static List<ServiceOrderInfo> JsonToServiceOrder(JSONObject resultData) {
		// resultData must not be null, because only an absent items array is handled.
		List<ServiceOrderInfo> list = new ArrayList<ServiceOrderInfo>();
		JSONArray items = resultData.optJSONArray("items");
		// A missing items key, or one that is not an array, returns the empty list.
		if (items == null) {
			return list;
		}
		for (int i = 0; i < items.length(); i++) {
			// Each element is expected to be a JSON object, since the reads that follow call
			// methods on o directly.
			JSONObject o = items.optJSONObject(i);
			ServiceOrderInfo info = new ServiceOrderInfo();
			info.setOrderId(o.optString("orderId"));
			// The status stays text, so checks compare with strings such as "8" for a confirmed
			// order.
			info.setOrderStatus(o.optString("orderStatus"));
			info.setLicenseNumber(o.optString("licenseNumber"));
			info.setServiceTime(o.optString("serviceTime"));
			info.setBrand(o.optString("brand"));
			info.setSeries(o.optString("series"));
			info.setModel(o.optString("model"));
			info.setStyleYear(o.optString("styleYear"));
			info.setSalesName(o.optString("salesName"));
			// The fallback of 0 maps a missing or non-numeric price to 0.0; a string such as
			// "88.00" becomes 88.0.
			info.setPayPrice(o.optDouble("payPrice", 0));
			list.add(info);
		}
		return list;
	}
}
