// Stand-in for the Umeng share SDK, for this project: the WeChat share platform; titles are
// accepted and ignored.
package com.umeng.socialize.sso;

public class UMWXHandler extends UMSsoHandler {
	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
