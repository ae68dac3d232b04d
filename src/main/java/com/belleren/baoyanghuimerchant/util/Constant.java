/*
 * Holds the API endpoint URLs, all built by appending a path to one base URL, plus a preferences
 * name and app keys.
 */
package com.belleren.baoyanghuimerchant.util;

/**
 * 常量：接口地址与配置名。服务器地址取自系统属性 baoyanghui.server
 */
public class Constant {

	/**
	 * Read once at class load, so the system property must be set before the class is first used;
	 * with no property, the local address shown is used.
	 */
	public static final String ServerUrl = System.getProperty("baoyanghui.server", "http://127.0.0.1:8090");

	public static final String MerchantsServerUrl = ServerUrl + "/merchants";
	public static final String MerchantServerUrl = ServerUrl + "/merchant";
	public static final String OrdersServerUrl = ServerUrl + "/orders";
	public static final String CouponServerUrl = ServerUrl + "/coupons";
	public static final String CommentsServerUrl = ServerUrl + "/comments";
	public static final String CommonsUrl = ServerUrl + "/commons";
	public static final String ExpressDeliveryUrl = ServerUrl + "/express_delivery";
	public static final String FeedBackUrl = ServerUrl + "/feedback";
	public static final String FilesServerUrl = ServerUrl + "/files";
	public static final String FinancialServerUrl = ServerUrl + "/financial";
	public static final String MerchantPlacePhotosUrl = ServerUrl + "/merchant_place_photos";
	public static final String RegionServerUrl = ServerUrl + "/regions";
	public static final String WeixinBindingsUrl = ServerUrl + "/weixin_bindings";
	public static final String orderConfirmUrl = ServerUrl + "/order_confirm";

	/** 登录信息的 SharedPreferences 名 */
	public static final String loginConfig = "login_config";

	public static final String wxAppId = "wx_merchant_app";
}
