/*
 * Shows the installed app's version name, prefixed with "V ", and closes when the back area is
 * tapped.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;

/**
 * 关于：应用名称与版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A failed package lookup is swallowed, leaving the version text as laid out.
		try {
			((TextView) findViewById(R.id.about_version)).setText("V " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
	}
}
