// Stand-in for the WeChat SDK, for this project. There is no WeChat app here: sendReq only logs
// and returns false; handleIntent turns the callback intent's extras ("errCode", "code",
// "state") into a SendAuth.Resp and hands it to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				Log.i("WXAPI", "sendReq " + req.getClass().getName() + ": no WeChat app here");
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getExtras() == null) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				resp.code = intent.getStringExtra("code");
				resp.state = intent.getStringExtra("state");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
