/*
 * Turns the items array of a response's resultData into business-item objects, copying only typeId
 * and typeName; a parsing error is printed and the items parsed so far are returned.
 */
package com.belleren.baoyanghuimerchant.service;

import com.belleren.baoyanghuimerchant.entity.BussniseItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经营项目的解析
 */
public class BussniseItemService {

	/**
	 * resultData 的 items 转经营项目列表
	 */
	public static List<BussniseItemInfo> JsonToBussniseItem(JSONObject resultData) {
		List<BussniseItemInfo> list = new ArrayList<BussniseItemInfo>();
		// A missing items key or field ends parsing early, so the caller gets a partial list
		// rather than null.
		try {
			JSONArray items = resultData.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				BussniseItemInfo info = new BussniseItemInfo();
				info.setTypeId(item.getString("typeId"));
				info.setTypeName(item.getString("typeName"));
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
