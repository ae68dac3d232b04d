/*
 * Holds one line of an order, such as a service or a part, and converts an order's item array into
 * a list of these. All values stay text, so the part check compares itemType with the string "4".
 * ServiceOrderDetailInfo uses this parser for its orderItem array.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单中的一项服务或配件（itemType 为 "4" 时是配件）
 */
public class OrderItemInfo implements Serializable {
	private String itemType;
	private String itemCategory;
	private String itemContent;
	private String buyCount;

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemCategory() {
		return itemCategory;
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

	public String getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}

	/**
	 * 解析订单项数组；数组为空或缺失时返回空列表
	 */
	public static ArrayList<OrderItemInfo> JsonToOrderItems(JSONArray array) {
		ArrayList<OrderItemInfo> list = new ArrayList<OrderItemInfo>();
		// A null array, which is what optJSONArray gives when the key is absent, becomes an empty
		// list, so callers never receive null from this method.
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// Each element must be a JSON object, since the reads that follow call methods on o
			// directly.
			JSONObject o = array.optJSONObject(i);
			OrderItemInfo item = new OrderItemInfo();
			// itemType is kept as text, so a check for a part must use "4".equals(...) rather than
			// a numeric comparison.
			item.setItemType(o.optString("itemType"));
			item.setItemCategory(o.optString("itemCategory"));
			item.setItemContent(o.optString("itemContent"));
			item.setBuyCount(o.optString("buyCount"));
			list.add(item);
		}
		return list;
	}
}
