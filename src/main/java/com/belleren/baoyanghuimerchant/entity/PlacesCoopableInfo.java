/*
 * Holds one store that the merchant can apply to cooperate with: owning merchant id, store id,
 * name and address. JsonToCoopable turns the items array of a search response into a list, reading
 * each field with optString so that a missing key yields "". No field is validated.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可申请合作的商家门店（添加合作商家的搜索结果）
 */
public class PlacesCoopableInfo {
	private String merchantId;
	private String placeId;
	//门店名
	private String placeName;
	private String address;

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * resultData 的 items 转为门店列表；缺少的字段为空串
	 */
	public static List<PlacesCoopableInfo> JsonToCoopable(JSONObject resultData) {
		List<PlacesCoopableInfo> ps = new ArrayList<PlacesCoopableInfo>();
		try {
			// A missing items array throws and is caught, which returns an empty list; a bad
			// element stops the loop but keeps the stores already added.
			JSONArray items = resultData.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				PlacesCoopableInfo p = new PlacesCoopableInfo();
				// merchantId and placeId are both kept, since a store is identified within its
				// merchant.
				p.setMerchantId(item.optString("merchantId"));
				p.setPlaceId(item.optString("placeId"));
				p.setPlaceName(item.optString("placeName"));
				p.setAddress(item.optString("address"));
				ps.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ps;
	}
}
