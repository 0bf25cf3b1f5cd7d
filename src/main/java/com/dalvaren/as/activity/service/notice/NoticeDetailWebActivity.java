/*
 * Shows one notice's page. The URL is built from the notice's DocGuid, the app's carrier and the
 * saved line name, and WebViewActivity loads it.
 */
package com.dalvaren.as.activity.service.notice;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.dalvaren.as.App;
import com.dalvaren.as.Config;
import com.dalvaren.as.activity.WebViewActivity;
import com.dalvaren.as.model.NoticeInfo;

/**
 * 通知详情: the page of the "Notice" extra, on the host of the stored line.
 */
public class NoticeDetailWebActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NoticeInfo noticeInfo = (NoticeInfo) getIntent().getSerializableExtra("Notice");
		App app = (App) getApplicationContext();
		SharedPreferences preferences = getSharedPreferences("LoginLine", MODE_PRIVATE);
		String lineName = preferences.getString("LineName", "自动");
		getIntent().putExtra("title", "通知详情")
				.putExtra("url", Config.getNoticeUrl(noticeInfo.getDocGuid(), app.getCarrier(), lineName));
		// The extras are written first because the parent's onCreate reads title and url from this
		// same intent.
		super.onCreate(savedInstanceState);
	}
}
