/*
 * Splash screen that sets the first-start flag to false in the login preferences, then opens
 * LoginActivity after one second and closes itself.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.util.Constant;

/**
 * 启动页：记下引导页已看过，稍后进入登录
 */
public class FlashActivity extends Activity {

	private static final long DELAY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		getSharedPreferences(Constant.loginConfig, Context.MODE_PRIVATE).edit()
				.putBoolean("isFisrtStart", false).commit();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(FlashActivity.this, LoginActivity.class));
				// Finishing here keeps Back on the login screen from returning to the splash.
				finish();
			}
		}, DELAY);
	}
}
