/*
 * Plain holder for a business type's id and name, plus a selection flag that starts as false and
 * changes only through setSelect.
 */
package com.belleren.baoyanghuimerchant.entity;

/**
 * 经营项目（场所类型），select 为列表中是否选中
 */
public class BussniseItemInfo {
	private String typeId;
	private String typeName;
	private boolean select;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
