/*
 * Wraps one Umeng social service instance for sharing text plus an image to WeChat friends and
 * Moments through the SDK's share panel. getShareHelp creates the instance and the controller
 * together on first call. share registers content and platform handlers, then opens the panel.
 * setSSo forwards activity results to the matching SSO handler.
 */
package com.belleren.baoyanghuimerchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

public class ShareHelp {
	private static UMSocialService mController;
	
	private static ShareHelp  shareHelp;
	
	private ShareHelp(){}
	
	public static ShareHelp getShareHelp(){
		if(shareHelp ==null){
			shareHelp = new ShareHelp();
			mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		}
		return shareHelp;
	}
	
	
	/**
	 * Each call sets the content and image again and re-registers both WeChat handlers. The titles
	 * wrap content between a fixed prefix and a trailing '#'.
	 */
	private void setShareConfig(Context context,String content,String imgUrl){
		
	// 微信设置
		mController.setShareContent(content);
		UMImage shareImage = new UMImage(context, imgUrl);
		mController.setShareMedia(shareImage);
		
		
		//设置微信好友分享内容
		String appID = "YOUR_WECHAT_APP_ID";
		String appSecret = "http://www.merchant.example";
		// 添加微信平台
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(context, appID, appSecret);
		wxHandler.setWXTitle("＃优车坊－ "+content+"#");
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(context, appID, appSecret);
		wxCircleHandler.setCircleTitle("＃优车坊－ "+content+"#");
	}

	
	public void share(Activity context,String content,String imgUrl){
		setShareConfig(context, content, imgUrl);
		 mController.openShare(context,false);
	}
	
	
	/**
	 * Meant for the activity's onActivityResult; the requestCode picks the handler, and unknown
	 * codes are ignored.
	 */
	public void setSSo(int requestCode,int resultCode,Intent data){
		
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
		    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
