package com.dalvaren.as.activity.service.notice;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvaren.as.App;
import com.dalvaren.as.Config;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.model.NoticeInfo;

/**
 * 通知详情: the page of the "Notice" extra, on the host of the stored line.
 */
public class NoticeDetailWebActivity extends BaseActionBarActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		setActionBarTitle("通知详情");

		NoticeInfo noticeInfo = (NoticeInfo) getIntent().getSerializableExtra("Notice");

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		if (noticeInfo != null) {
			App app = (App) getApplicationContext();
			SharedPreferences preferences = getSharedPreferences("LoginLine", MODE_PRIVATE);
			String lineName = preferences.getString("LineName", "自动");
			webView.loadUrl(Config.getNoticeUrl(noticeInfo.getDocGuid(), app.getCarrier(), lineName));
		}
	}
}
