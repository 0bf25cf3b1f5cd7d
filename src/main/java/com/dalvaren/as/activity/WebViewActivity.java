/*
 * Generic page screen. Subclasses put title and url into their own intent before calling
 * super.onCreate, which reads them here.
 */
package com.dalvaren.as.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;

/**
 * 网页: the page of the "url" extra under the "title" extra.
 */
public class WebViewActivity extends BaseActionBarActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		String title = getIntent().getStringExtra("title");
		// Without a title, the action bar keeps its default.
		if (title != null) {
			setActionBarTitle(title);
		}

		webView = (WebView) findViewById(R.id.webView);
		// JavaScript is on for every page loaded here, including the subclasses' pages.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this screen rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
