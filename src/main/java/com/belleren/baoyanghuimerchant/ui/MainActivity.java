/*
 * Hosts two tabs in a TabHost, each running its own activity: HomeActivity under "首页" and
 * SettingActivity under "设置".
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.belleren.baoyanghuimerchant.R;

/**
 * 主界面：首页与设置两个标签
 */
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		TabHost tabHost = getTabHost();
		// Tabs appear in the order they are added, so home is the first tab.
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("首页")
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("setting").setIndicator("设置")
				.setContent(new Intent(this, SettingActivity.class)));
	}
}
