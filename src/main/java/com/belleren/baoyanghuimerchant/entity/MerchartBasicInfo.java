/*
 * Holds a merchant's editable profile as a Serializable bean, covering place name, contacts,
 * region ids and names, business item, hours and car brands. It also builds the signed request
 * that modifies that profile. MerchantChange takes the new values as arguments instead of reading
 * them from an instance. It combines them with the merchant id and user code from the application
 * singleton and attaches a sign computed over all the other pairs. A static Context shared by
 * every instance backs the toast helper.
 */
package com.belleren.baoyanghuimerchant.entity;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Merchart信息接口
 */
public class MerchartBasicInfo implements Serializable {
	private String placeName;
	private String address;
	/**
	 * Region ids are kept at three levels here, while their display names live in separate fields
	 * further down, and nothing in this class keeps an id and its name in step.
	 */
	private String proRegionId;
	private String cityRegionId;
	private String regionId;
	private String corporationName;
	private String email;
	// 经营项目ID
	private String businessItem;
	/**
	 * The display name is set independently of businessItem, so the two can disagree if only one
	 * is updated.
	 */
	private String businessItemName;
	private String businessHours;
	private String city;
	private String gpsLocation;
	private String mobile;
	private String introduction;
	private String linkman;
	private String region;
	private String roadNearby;
	private String officePhone;
	private String areaNum;
	private String userId;

	/**
	 * This field is static, so it is shared by all instances and outlives any one of them. showMsg
	 * reads it, so setmContext must be called before any toast is shown.
	 */
	static Context mContext;
	private String carBrands;
	/**
	 * Unlike the other fields this one is package-private, so classes in the same package can read
	 * it directly as well as through the accessors.
	 */
	String iconName;
	public String getIconName() {
		return iconName;
	}
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
	public static Context getmContext() {
		return mContext;
	}
	public static void setmContext(Context mContext) {
		MerchartBasicInfo.mContext = mContext;
	}
	public String getAreaNum() {
		return areaNum;
	}
	public void setAreaNum(String areaNum) {
		this.areaNum = areaNum;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getOfficePhone() {
		return officePhone;
	}
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getCorporationName() {
		return corporationName;
	}

	public void setCorporationName(String corporationName) {
		this.corporationName = corporationName;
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

	public String getProRegionId() {
		return proRegionId;
	}

	public void setProRegionId(String proRegionId) {
		this.proRegionId = proRegionId;
	}

	public String getCityRegionId() {
		return cityRegionId;
	}

	public void setCityRegionId(String cityRegionId) {
		this.cityRegionId = cityRegionId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBusinessItem() {
		return businessItem;
	}

	public void setBusinessItem(String businessItem) {
		this.businessItem = businessItem;
	}

	public String getBusinessItemName() {
		return businessItemName;
	}

	public void setBusinessItemName(String businessItemName) {
		this.businessItemName = businessItemName;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGpsLocation() {
		return gpsLocation;
	}

	public void setGpsLocation(String gpsLocation) {
		this.gpsLocation = gpsLocation;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRoadNearby() {
		return roadNearby;
	}

	public void setRoadNearby(String roadNearby) {
		this.roadNearby = roadNearby;
	}

	/**
	 * 组装修改商家信息的请求参数（含签名）
	 */
	public static RequestParams MerchantChange(String user_id, String place_name,
			String office_phone, String mobile, String introduction,
			String area_num, String region_id, String address,
			String email, String corporation_name,
			String gps_location, String linkman, String business_item,
			String business_hours) {
		// The pairs are collected in a list first because the same list is later passed to the
		// signing call, and they reach that call in the order they are added.
		List<NameValuePair> mList = new ArrayList<NameValuePair>();
		// operate and request_content are fixed values sent with every call, and they are part of
		// the signed set like every other pair.
		mList.add(new BasicNameValuePair("operate", "PUT"));
		mList.add(new BasicNameValuePair("request_content", "modify_merchant"));

		// The merchant id and user code come from the application singleton, not from the
		// arguments, so the profile changed is whichever merchant is stored there at call time.
		mList.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getMerchantId()));
		mList.add(new BasicNameValuePair("usercode", MApplication.getInstance()
				.getUserCode()));

		// Argument values are added unchanged, with no null or empty checks, in the same order as
		// the parameters.
		mList.add(new BasicNameValuePair("user_id", user_id));
		mList.add(new BasicNameValuePair("place_name", place_name));
		mList.add(new BasicNameValuePair("office_phone", office_phone));
		mList.add(new BasicNameValuePair("mobile", mobile));
		mList.add(new BasicNameValuePair("introduction", introduction));
		mList.add(new BasicNameValuePair("area_num", area_num));
		mList.add(new BasicNameValuePair("region_id", region_id));

		mList.add(new BasicNameValuePair("address", address));

		mList.add(new BasicNameValuePair("email", email));
		mList.add(new BasicNameValuePair("corporation_name", corporation_name));
		mList.add(new BasicNameValuePair("gps_location", gps_location));
		mList.add(new BasicNameValuePair("linkman", linkman));
		mList.add(new BasicNameValuePair("business_item", business_item));
		mList.add(new BasicNameValuePair("business_hours", business_hours));
		RequestParams params = new RequestParams();
		// All collected pairs go into the body before the sign is added, so the sign is never part
		// of the data it is computed from.
		params.addBodyParameter(mList);

		// The sign is derived from the full pair list and the merchant id. Any parameter added to
		// the body after this point would be sent but not covered by the signature.
		params.addBodyParameter("sign", StringUtil.getSignString(mList,
				MApplication.getInstance().getMerchantId()));
		return params;
	}

	/**
	 * This uses the static mContext, and the message shows for the short toast duration.
	 */
	private static void showMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public String getCarBrands() {
		return carBrands;
	}
	public void setCarBrands(String carBrands) {
		this.carBrands = carBrands;
	}
	/**
	 * These are the readable counterparts of the region id and car brand fields, stored and
	 * returned exactly as given.
	 */
	private String proRegionName;
	private String cityRegionName;
	private String regionName;
	private String brandName;
	private String carBrandNames;
	public String getProRegionName() {
		return proRegionName;
	}
	public void setProRegionName(String proRegionName) {
		this.proRegionName = proRegionName;
	}
	public String getCityRegionName() {
		return cityRegionName;
	}
	public void setCityRegionName(String cityRegionName) {
		this.cityRegionName = cityRegionName;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getCarBrandNames() {
		return carBrandNames;
	}
	public void setCarBrandNames(String carBrandNames) {
		this.carBrandNames = carBrandNames;
	}

}
