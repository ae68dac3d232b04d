// Stand-in for the Umeng share SDK, for this project: a platform sign-in handler (does nothing).
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
