package com.dalvaren.as.activity.service;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvaren.as.Config;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;

/**
 * 在线学习
 */
public class OnlineStudyActivity extends BaseActionBarActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		setActionBarTitle("在线学习");

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Config.DALVAREN_VIDEO_ADDRESS);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
