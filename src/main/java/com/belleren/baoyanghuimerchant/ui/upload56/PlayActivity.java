/*
 * Plays a video by loading the page given in the address extra into a full-screen WebView with
 * JavaScript enabled.
 */
package com.belleren.baoyanghuimerchant.ui.upload56;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belleren.baoyanghuimerchant.ui.BaseActivity;

/**
 * 播放视频：在 WebView 里打开 address 给出的播放页
 */
public class PlayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps link navigation inside this view instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("address"));
	}
}
