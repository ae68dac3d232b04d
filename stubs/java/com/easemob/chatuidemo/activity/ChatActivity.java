// Stand-in for the Easemob chat screen, for this project: a plain page naming the peer given in
// the extras "nick" and "userId" (SettingActivity also passes "headIcon" and "fromFlag").
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("nick") + " (" + getIntent().getStringExtra("userId") + ")");
		setContentView(text);
	}
}
