/*
 * Represents one administrative region of a given level and parses the items array of a region
 * response into a list. Unlike the other parsers, it reads every field with strict getters, so a
 * single malformed entry ends parsing at that point. Its Serializable form lets a region be
 * written through Java serialization.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地区：省(1)、市(2)、区县(3)
 */
public class RegionEntity implements Serializable {
	private String regionId;
	private String regionName;
	// 1 省 2 市 3 区县
	private int regionType;

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	/**
	 * A region whose type was never set reads as 0, which is none of the levels 1 to 3.
	 */
	public int getRegionType() {
		return regionType;
	}

	public void setRegionType(int regionType) {
		this.regionType = regionType;
	}

	/**
	 * resultData 的 items 转地区列表
	 */
	public static List<RegionEntity> JsonToRegionEntity(JSONObject resultData) {
		List<RegionEntity> regions = new ArrayList<RegionEntity>();
		try {
			JSONArray items = resultData.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				RegionEntity r = new RegionEntity();
				// getString and getInt throw when a key is missing, and getInt also converts a
				// numeric string such as "2" to 2. On the first failure the catch returns the
				// regions parsed so far, for example two out of five if the third entry has no
				// regionType.
				r.setRegionId(item.getString("regionId"));
				r.setRegionName(item.getString("regionName"));
				r.setRegionType(item.getInt("regionType"));
				regions.add(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return regions;
	}
}
