/*
 * Opens the study page; the title and Config.DALVAREN_VIDEO_ADDRESS must be in the intent before
 * super.onCreate reads them.
 */
package com.dalvaren.as.activity.service;

import android.os.Bundle;

import com.dalvaren.as.Config;
import com.dalvaren.as.activity.WebViewActivity;

/**
 * 在线学习
 */
public class OnlineStudyActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "在线学习").putExtra("url", Config.DALVAREN_VIDEO_ADDRESS);
		super.onCreate(savedInstanceState);
	}
}
