/*
 * Serializable line of a parts order. id, itemId, itemCategory and itemType can be set but have no
 * getter in this class, so only the content, unit price and buy count can be read back. The price
 * and the count both stay text, so a line total needs both values parsed first.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;

/**
 * 配件订单里的一项商品（PartsOrderInfo.toPartsOrderItem 解析 orderItem 得来）
 */
public class PartsOrderItemInfo implements Serializable {
	private String id;
	private String itemId;
	private String itemCategory;
	private String itemContent;
	/**
	 * Stored as text, so multiplying by buyCount requires parsing both strings, for example
	 * "35.00" and "2" to get 70.0.
	 */
	private String unitPrice;
	private String itemType;
	private String buyCount;

	public void setId(String id) {
		this.id = id;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemCategory(String itemCategory) {
		this.itemCategory = itemCategory;
	}

	public String getItemContent() {
		return itemContent;
	}

	public void setItemContent(String itemContent) {
		this.itemContent = itemContent;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}
}
