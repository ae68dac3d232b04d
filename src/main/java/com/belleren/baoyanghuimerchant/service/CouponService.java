/*
 * Parses three coupon-related response bodies into entity objects: one coupon's details with its
 * image and content lists, the merchants it applies to, and its comments. Each method creates its
 * result first and fills it inside a single try block. A missing or mistyped field therefore logs
 * the exception and returns whatever was filled up to that point, instead of throwing or returning
 * null.
 */
package com.belleren.baoyanghuimerchant.service;

import android.util.Log;

import com.belleren.baoyanghuimerchant.entity.CouponDetail;
import com.belleren.baoyanghuimerchant.entity.CouponDetailSet;
import com.belleren.baoyanghuimerchant.entity.CouponImageSet;
import com.belleren.baoyanghuimerchant.entity.MerchantInfo2;
import com.belleren.baoyanghuimerchant.entity.PlaceCommentInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券相关应答的解析：详情、适用商户、评论
 */
public class CouponService {

	/** 优惠券详情，字段直接在 resultData 中 */
	public static CouponDetail jsonToCoupenDetail(JSONObject json) {
		CouponDetail c = new CouponDetail();
		try {
			c.setCouponName(json.getString("couponName"));
			c.setSubTitle(json.getString("subTitle"));
			c.setOriginalPrice(json.getDouble("originalPrice"));
			c.setDiscountPrice(json.getDouble("discountPrice"));
			c.setRemainCount(json.getString("remainCount"));
			c.setIsHolidayUsable(json.getInt("isHolidayUsable"));
			c.setPublicTime(json.getString("publicTime"));
			c.setExpirationTime(json.getString("expirationTime"));
			c.setUsablePeriod(json.getString("usablePeriod"));
			c.setOrderNote(json.getString("orderNote"));
			c.setServiceRegulations(json.getString("serviceRegulations"));
			c.setShareUrl(json.getString("shareUrl"));
			// Both lists are parsed after every scalar field, so a failure on any scalar field
			// skips them entirely; entries are appended through the getter's list.
			JSONArray images = json.getJSONArray("couponImageSet");
			for (int i = 0; i < images.length(); i++) {
				CouponImageSet image = new CouponImageSet();
				image.setImageName(images.getJSONObject(i).getString("imageName"));
				c.getCouponImageSet().add(image);
			}
			JSONArray sets = json.getJSONArray("couponDetailSet");
			for (int i = 0; i < sets.length(); i++) {
				JSONObject item = sets.getJSONObject(i);
				CouponDetailSet set = new CouponDetailSet();
				set.setContent(item.getString("content"));
				set.setCount(item.getString("count"));
				// Only unit uses optString, so a missing unit does not abort the remaining
				// entries; count stays a string while totalPrice is read as a double.
				set.setUnit(item.optString("unit"));
				set.setTotalPrice(item.getDouble("totalPrice"));
				c.getCouponDetailSet().add(set);
			}
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return c;
	}

	/** 适用商户，resultData 中的 items */
	public static ArrayList<MerchantInfo2> jsonToMerchantList(JSONObject json) {
		ArrayList<MerchantInfo2> list = new ArrayList<MerchantInfo2>();
		try {
			// Only placeName is read from each merchant item.
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				MerchantInfo2 m = new MerchantInfo2();
				m.setPlaceName(item.getString("placeName"));
				list.add(m);
			}
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return list;
	}

	/** 优惠券评论，resultData 中的 items */
	public static ArrayList<PlaceCommentInfo> jsonToCommentList(JSONObject json) {
		ArrayList<PlaceCommentInfo> list = new ArrayList<PlaceCommentInfo>();
		try {
			// All four comment fields are kept as strings, including avgscore, which is shown as
			// text.
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				PlaceCommentInfo p = new PlaceCommentInfo();
				p.setCustomerName(item.getString("customerName"));
				p.setAvgscore(item.getString("avgscore"));
				p.setComment(item.getString("comment"));
				p.setCommentTime(item.getString("commentTime"));
				list.add(p);
			}
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return list;
	}
}
