/*
 * Shows the registration agreement screen. The layout comes from the class annotation, and xUtils
 * injects the title view and the back handler before onCreate sets the title.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.R;

/**
 * 注册协议
 */
@ContentView(R.layout.activity_protocol)
public class ProtocolActivity extends BaseActivity {
	@ViewInject(R.id.title1_txt)
	private TextView title;

	@OnClick(R.id.layout_back)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before title is used, because title is still null until this call
		// fills it.
		ViewUtils.inject(this);
		title.setText("注册协议");
	}
}
