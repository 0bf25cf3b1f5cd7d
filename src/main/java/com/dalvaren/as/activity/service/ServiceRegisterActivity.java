/*
 * Registration page; the title and Config.DALVAREN_MOBILE_ADDRESS must be in the intent before
 * super.onCreate reads them.
 */
package com.dalvaren.as.activity.service;

import android.os.Bundle;

import com.dalvaren.as.Config;
import com.dalvaren.as.activity.WebViewActivity;

/**
 * 服务商注册
 */
public class ServiceRegisterActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "注册").putExtra("url", Config.DALVAREN_MOBILE_ADDRESS);
		super.onCreate(savedInstanceState);
	}
}
