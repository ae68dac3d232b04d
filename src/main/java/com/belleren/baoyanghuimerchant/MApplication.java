/*
 * Keeps the merchant's login session and the data shared by several screens in one Application
 * object, which the rest of the app reaches through the static getInstance. Session strings live
 * in a private SharedPreferences file opened in onCreate: each setter writes one key through save,
 * and each getter reads it back with a default. Merchant info, region and avatar are held only in
 * memory, so they are lost when the process ends. logout always drops the cached merchant info and
 * avatar, and removes the stored session keys only when asked to.
 */
package com.belleren.baoyanghuimerchant;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.belleren.baoyanghuimerchant.entity.MerchantInfo;
import com.belleren.baoyanghuimerchant.entity.MerchartBasicInfo;
import com.belleren.baoyanghuimerchant.entity.RegionEntity;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：保存登录会话（存于 Constant.loginConfig），以及各界面共用的商户信息
 */
public class MApplication extends Application {

	/**
	 * Assigned only in onCreate, so getInstance returns null until the application has been
	 * created; static helpers such as CouponInfo.getApiParamsOfCoupon rely on it being set.
	 */
	private static MApplication instance;

	private SharedPreferences sp;
	private MerchantInfo simpleMerchantInfo;
	private MerchartBasicInfo merchartInfo;
	private RegionEntity currentRegion;
	private Bitmap avatarBitmap;

	public static MApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Every accessor below dereferences sp, so none of them may run before onCreate has opened
		// the file.
		sp = getSharedPreferences(Constant.loginConfig, MODE_PRIVATE);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	private void save(String key, String value) {
		// commit writes synchronously on the calling thread, so the value is stored before save
		// returns.
		sp.edit().putString(key, value).commit();
	}

	/** Context 已有 getUserId()，故名 getUserId_2 */
	public String getUserId_2() {
		// A missing key yields the empty string, never null, so before login callers get "" for
		// the user id and for the other text keys.
		return sp.getString("userId", "");
	}

	public void setUserId(String userId) {
		save("userId", userId);
	}

	public String getUserCode() {
		return sp.getString("usercode", "");
	}

	public void setUserCode(String userCode) {
		save("usercode", userCode);
	}

	public String getMerchantId() {
		return sp.getString("merchantId", "");
	}

	public void setMerchantId(String merchantId) {
		save("merchantId", merchantId);
	}

	public void setToken(String token) {
		save("accessToken", token);
	}

	public String getChatPassword() {
		return sp.getString("chatPassword", "");
	}

	public void setChatPassword(String chatPassword) {
		save("chatPassword", chatPassword);
	}

	public String getChatUserID() {
		return sp.getString("chatUserID", "");
	}

	public void setChatUserID(String chatUserID) {
		save("chatUserID", chatUserID);
	}

	public String getIsLoginChatServie() {
		// The flag is stored as text and an absent key reads as "false", so callers compare
		// strings rather than booleans.
		return sp.getString("isLoginChatServie", "false");
	}

	public void setIsLoginChatServie(String isLogin) {
		save("isLoginChatServie", isLogin);
	}

	public MerchantInfo getSimpleMerchantInfo() {
		return simpleMerchantInfo;
	}

	public void setSimpleMerchantInfo(MerchantInfo simpleMerchantInfo) {
		this.simpleMerchantInfo = simpleMerchantInfo;
	}

	public MerchartBasicInfo getMerchartInfo() {
		return merchartInfo;
	}

	public void setMerchartInfo(MerchartBasicInfo merchartInfo) {
		this.merchartInfo = merchartInfo;
	}

	public RegionEntity getCurrentRegion() {
		return currentRegion;
	}

	public void setCurrentRegion(RegionEntity currentRegion) {
		this.currentRegion = currentRegion;
	}

	public Bitmap getAvatarBitmap() {
		return avatarBitmap;
	}

	public void setAvatarBitmap(Bitmap avatarBitmap) {
		this.avatarBitmap = avatarBitmap;
	}

	/**
	 * 退出登录：清掉会话与缓存的商户信息；clearSession 为 true 时连同保存的会话一起清除
	 */
	public void logout(boolean clearSession) {
		// The cached objects are cleared on every logout, while currentRegion is left as it is.
		simpleMerchantInfo = null;
		merchartInfo = null;
		avatarBitmap = null;
		if (clearSession) {
			// All seven keys that the setters write are removed in one commit; any other entries
			// in the same preferences file stay.
			sp.edit().remove("userId").remove("usercode").remove("merchantId")
					.remove("accessToken").remove("chatPassword").remove("chatUserID")
					.remove("isLoginChatServie").commit();
		}
	}
}
