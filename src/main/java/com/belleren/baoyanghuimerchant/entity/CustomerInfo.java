/*
 * Holds one customer's name, mobile number and vehicle description as plain strings. jsonToObjs
 * builds a list of these from the items array of a response, reading each field with optString so
 * that missing keys become empty strings. Nothing is validated or converted, and the objects are
 * mutable through their setters.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家的客户（会员）：姓名、手机与车辆信息
 */
public class CustomerInfo {
	private String name;
	private String mobile;
	//车牌号
	private String licenseNumber;
	//年款
	private String styleYear;
	private String model;
	private String brand;
	private String series;
	//销售名称
	private String salesName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getStyleYear() {
		return styleYear;
	}

	public void setStyleYear(String styleYear) {
		this.styleYear = styleYear;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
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

	public String getSalesName() {
		return salesName;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}

	/**
	 * resultData 的 items 转为客户列表；缺少的字段为空串
	 */
	public static List<CustomerInfo> jsonToObjs(JSONObject resultData) {
		List<CustomerInfo> cs = new ArrayList<CustomerInfo>();
		try {
			// If items is absent or not an array, the exception is caught and an empty list is
			// returned; a failure partway through keeps the customers already added.
			JSONArray items = resultData.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				// An element that is not a JSON object throws here and ends the loop, so the
				// customers after it are lost.
				JSONObject item = items.getJSONObject(i);
				CustomerInfo c = new CustomerInfo();
				// A key present with a JSON null value becomes the text "null" rather than "".
				c.setName(item.optString("name"));
				c.setMobile(item.optString("mobile"));
				c.setLicenseNumber(item.optString("licenseNumber"));
				c.setStyleYear(item.optString("styleYear"));
				c.setModel(item.optString("model"));
				c.setBrand(item.optString("brand"));
				c.setSeries(item.optString("series"));
				c.setSalesName(item.optString("salesName"));
				cs.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cs;
	}
}
