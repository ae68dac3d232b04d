/*
 * Holds the dashboard summary of the logged-in merchant and builds signed request parameters for
 * the merchant endpoints. These cover fetching the summary, reading and changing the
 * online-service status, registering a new merchant and paging through place photos. Each builder
 * collects name/value pairs in order, adds them as body parameters, then appends a "sign" value
 * computed over that same list. jsonToMerchantInfo maps the summary reply onto a new instance:
 * core keys are read in one block that stops at the first failure, and the remaining keys are read
 * one by one with their own fallbacks.
 */
package com.belleren.baoyanghuimerchant.entity;

import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MerchantInfo {
	//用户ID
	private String userId;
	//认证结果标识
	private int authenticationFlg;
	//上次登陆时间
	private String lastLoginTime;
	//积分总数
	private String pointSum;
	//店铺对象信息
	private String merchantPlaceId;
	//服务令牌总数
	private String intstoreSum;
	//用户头像地址
	private String iconName;
	/**
	 * Filled from "placeName". It stays null if any earlier key in jsonToMerchantInfo's first
	 * block fails.
	 */
	private String placeName;
	//店铺评分 企业星级
	private double evaluation;
	//积分卡总数
	private String storeSum;
	//即时服务总数
	private int todayServiceSum;
	//待提车数量
	private int waitServiceOrderSum;
	//今日服务车辆数
	private int todayDoService;
	//本月服务车辆数
	private int monthDoService;
	
	//待提车数量
	private String waitAccepted; 
	
	/**
	 * Text form of a pending count, separate from the int waitServiceOrderSum. The two are filled
	 * from different reply keys.
	 */
	public String getWaitAccepted() {
		return waitAccepted;
	}

	public void setWaitAccepted(String _waitAccepted) {
		this.waitAccepted = _waitAccepted;
	}
	
	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	
	
	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	/**
	 * Filled with getDouble, so the reply may hold the rating either as a number or as numeric
	 * text.
	 */
	public double getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(double evaluation) {
		this.evaluation = evaluation;
	}

	public String getStoreSum() {
		return storeSum;
	}

	public void setStoreSum(String storeSum) {
		this.storeSum = storeSum;
	}


	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getAuthenticationFlg() {
		return authenticationFlg;
	}

	public void setAuthenticationFlg(int authenticationFlg) {
		this.authenticationFlg = authenticationFlg;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getPointSum() {
		return pointSum;
	}

	public void setPointSum(String pointSum) {
		this.pointSum = pointSum;
	}

	public String getIntstoreSum() {
		return intstoreSum;
	}

	public void setIntstoreSum(String intstoreSum) {
		this.intstoreSum = intstoreSum;
	}

	public String getMerchantPlaceId() {
		return merchantPlaceId;
	}

	public void setMerchantPlaceId(String merchantPlaceId) {
		this.merchantPlaceId = merchantPlaceId;
	}
	
	/**
	 * jsonToMerchantInfo fills this from the reply key "todayService", not "todayServiceSum".
	 */
	public int getTodayServiceSum() {
		return todayServiceSum;
	}

	public void setTodayServiceSum(int todayServiceSum) {
		this.todayServiceSum = todayServiceSum;
	}

	
	/**
	 * 待提车数量
	 */
	public int getWaitServiceOrderSum() {
		return waitServiceOrderSum;
	}

	
	/**
	 * 待提车数量
	 * @param waitServiceOrderSum
	 */
	public void setWaitServiceOrderSum(int waitServiceOrderSum) {
		this.waitServiceOrderSum = waitServiceOrderSum;
	}
	
	/**
	 * 今日服务
	 */
	public int getTodayDoService() {
		return todayDoService;
	}
	
	/**
	 * 今日服务
	 */
	public void setTodayDoService(int _todayDoService){
		this.todayDoService = _todayDoService;
	}
	
	/**
	 * 获得本月的服务总和
	 */
	public int getMonthDoService(){
		return this.monthDoService;
	}
	
	/**
	 * 设置本月的服务总和
	 */
	public void setMonthDoService(int _monthDoService){
		this.monthDoService = _monthDoService;
	}

	/**
	 * 获取商户参数
	 */
	public static RequestParams getApiParams() {
		// The merchant id is sent as a field and is also passed as the second argument of
		// getSignString. The registration and photo builders pass an empty string there instead.
		String merchantid = MApplication.getInstance().getMerchantId();

		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

		nvpList.add(new BasicNameValuePair("operate", "GET"));
		nvpList.add(new BasicNameValuePair("request_content", "get_merchant_info"));
		nvpList.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		nvpList.add(new BasicNameValuePair("merchant_id", merchantid));

		RequestParams params = new RequestParams();
		params.addBodyParameter(nvpList);
		params.addBodyParameter("sign", StringUtil.getSignString(nvpList, merchantid));

		return params;
	}
	
	/**
	 * 获取商户在线服务状态的参数
	 */
	public static RequestParams getAppointmentParams() {
		// Sends the same fields as getApiParams except for the request_content value, and is
		// signed the same way with the merchant id.
		String merchantid = MApplication.getInstance().getMerchantId();

		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

		nvpList.add(new BasicNameValuePair("operate", "GET"));
		nvpList.add(new BasicNameValuePair("request_content", "get_online_service_status"));
		nvpList.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		nvpList.add(new BasicNameValuePair("merchant_id", merchantid));

		RequestParams params = new RequestParams();
		params.addBodyParameter(nvpList);
		params.addBodyParameter("sign", StringUtil.getSignString(nvpList, merchantid));
		return params;
	}

	/**
	 * 修改在线服务状态的参数
	 * @param appointment 在线服务标识
	 */
	public static RequestParams getAppointmentOnlineParams(int appointment) {
		// Uses PUT rather than GET and adds the flag as decimal text, so 1 is sent as "1". The
		// flag is added before signing, so the sign covers it.
		String merchantid = MApplication.getInstance().getMerchantId();

		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

		nvpList.add(new BasicNameValuePair("operate", "PUT"));
		nvpList.add(new BasicNameValuePair("request_content", "modify_online_service"));
		nvpList.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		nvpList.add(new BasicNameValuePair("merchant_id", merchantid));
		nvpList.add(new BasicNameValuePair("online_service_flg", appointment + ""));

		RequestParams params = new RequestParams();
		params.addBodyParameter(nvpList);
		params.addBodyParameter("sign", StringUtil.getSignString(nvpList, merchantid));

		return params;
	}
	
	
	/**
	 * Reads nothing from MApplication: every field comes from the arguments, and the sign uses an
	 * empty second argument.
	 */
	public static RequestParams getApiParamsOfRegist(String user_id, String password, String corporation_name, String email, 
			String office_phone, String mobile, String introduction, String area_num, String place_type, 
			String place_name, String region_id,String address, String gps_location, String linkman, 
			String business_item, String business_hours, String car_brands, String brand_name, String unionid, String captcha) {

		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

		nvpList.add(new BasicNameValuePair("operate", "POST"));
		nvpList.add(new BasicNameValuePair("request_content", "register_merchant"));
		nvpList.add(new BasicNameValuePair("user_id", user_id));
		nvpList.add(new BasicNameValuePair("password", password));
		nvpList.add(new BasicNameValuePair("corporation_name", corporation_name));
		nvpList.add(new BasicNameValuePair("email", email));
		nvpList.add(new BasicNameValuePair("office_phone", office_phone));
		nvpList.add(new BasicNameValuePair("mobile", mobile));
		nvpList.add(new BasicNameValuePair("introduction", introduction));
		nvpList.add(new BasicNameValuePair("area_num", area_num));
		nvpList.add(new BasicNameValuePair("place_type", place_type));
		nvpList.add(new BasicNameValuePair("place_name", place_name));
		nvpList.add(new BasicNameValuePair("region_id", region_id));
		nvpList.add(new BasicNameValuePair("gps_location", gps_location));
		nvpList.add(new BasicNameValuePair("address", address));
		nvpList.add(new BasicNameValuePair("linkman", linkman));
		nvpList.add(new BasicNameValuePair("business_item", business_item));
		nvpList.add(new BasicNameValuePair("business_hours", business_hours));
		nvpList.add(new BasicNameValuePair("car_brands", car_brands));
		nvpList.add(new BasicNameValuePair("brand_name", brand_name));
		nvpList.add(new BasicNameValuePair("captcha", captcha));
		// TextUtils.isEmpty is true for null or "", so unionid is sent only when it has text. It
		// is added before signing, so the sign covers it whenever it is present.
		if (!TextUtils.isEmpty(unionid) ) {
			nvpList.add(new BasicNameValuePair("unionid", unionid));
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter(nvpList);
		params.addBodyParameter("sign", StringUtil.getSignString(nvpList, ""));

		return params;
	}

	
	/**
	 * 请求店铺图片的rul参数
	 * @param _page_size
	 * @param _current_page_num
	 */
	public static RequestParams getApiParamsOfGetPlacePhotos(int _page_size,int _current_page_num){
		// Unlike the other GET builders, this one sends no usercode. Paging values go out as
		// decimal text, so page 2 with size 10 sends "2" and "10".
		String merchantid = MApplication.getInstance().getMerchantId();
		
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		
		nvpList.add(new BasicNameValuePair("operate", "GET"));
		nvpList.add(new BasicNameValuePair("request_content", "get_place_photos"));
		nvpList.add(new BasicNameValuePair("merchant_id", merchantid));
		nvpList.add(new BasicNameValuePair("current_page_num",_current_page_num+""));
		nvpList.add(new BasicNameValuePair("page_size",_page_size+""));
		
		RequestParams params = new RequestParams();
		params.addBodyParameter(nvpList);
		params.addBodyParameter("sign", StringUtil.getSignString(nvpList, ""));

		return params;
	}
	
	
	/**
	 * json对象转店铺对象
	 * @param item
	 */
	public static MerchantInfo jsonToMerchantInfo(JSONObject item){
		// A new instance is built on every call, and a non-null object is returned even when every
		// read below fails.
		MerchantInfo m = new MerchantInfo();
		
		// These keys are read in order inside one block, so the first missing or mistyped key
		// leaves that field and all later ones at their defaults. For example, a missing
		// "todayDoService" also leaves todayServiceSum, userId, authenticationFlg, placeName,
		// evaluation and storeSum unset.
		try {
			m.setLastLoginTime(item.getString("lastLoginTime"));
			m.setMerchantPlaceId(item.getString("merchantPlaceId"));
			m.setMonthDoService(item.getInt("monthDoService"));
			m.setTodayDoService(item.getInt("todayDoService"));
			m.setTodayServiceSum(item.getInt("todayService"));
			m.setUserId(item.getString("userId"));
			m.setAuthenticationFlg(item.getInt("authenticationFlg"));
			m.setPlaceName(item.getString("placeName"));
			m.setEvaluation(item.getDouble("evaluation"));
			m.setStoreSum(item.getString("storeSum"));
			
		} catch (Exception e) {
			Log.d("-------",e.toString());
		}
		
		// Optional key: if it is absent, iconName stays null and nothing is logged.
		try {
			m.setIconName(item.getString("iconName"));
		} catch (Exception e) {
			
		}
		
		// A missing or non-integer value falls back to 0, so this count is always set after
		// parsing.
		try {
			m.setWaitServiceOrderSum(item.getInt("waitServiceOrderSum"));
		} catch (Exception e) {
			m.setWaitServiceOrderSum(0);
		}
		
		// Falls back to the text "0", which matches the field's String type.
		try {
			m.setIntstoreSum(item.getString("intstoreSum"));
		} catch (Exception e) {
			m.setIntstoreSum("0");
		}
		
		// No fallback here: waitAccepted stays null when the key is absent, and nothing is logged.
		try {
			m.setWaitAccepted(item.getString("waitAccepted"));
		} catch (Exception e) {
			
		}
		
		return m;
	}

}
