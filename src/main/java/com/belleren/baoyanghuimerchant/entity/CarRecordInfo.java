/*
 * Holds one maintenance record with every value kept as the text it was given. itemTypeNameList
 * stays an unparsed JSON array string, so callers must parse it themselves to get the individual
 * item names.
 */
package com.belleren.baoyanghuimerchant.entity;

/**
 * 车辆保养记录：保养时间、里程与保养项目
 */
public class CarRecordInfo {
	//保养时间，如 2015-06-01 10:00:00
	private String maintainTime;
	//保养项目名称的 JSON 数组文本，如 ["机油","机滤"]
	private String itemTypeNameList;
	//里程（公里）
	private String mileage;

	public String getMaintainTime() {
		return maintainTime;
	}

	public void setMaintainTime(String maintainTime) {
		this.maintainTime = maintainTime;
	}

	public String getItemTypeNameList() {
		return itemTypeNameList;
	}

	public void setItemTypeNameList(String itemTypeNameList) {
		this.itemTypeNameList = itemTypeNameList;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}
}
