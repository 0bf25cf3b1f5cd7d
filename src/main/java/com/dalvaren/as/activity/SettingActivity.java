/*
 * Settings screen whose three buttons call straight into App or the update SDK; only sign-out
 * changes navigation.
 */
package com.dalvaren.as.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qihoo.updatesdk.lib.UpdateHelper;
import com.dalvaren.as.App;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.service.ServiceLoginActivity;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.utils.ToastUtil;

/**
 * 设置: clear the cache, check for an update, sign out.
 */
public class SettingActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setActionBarTitle("设置");

		final App app = (App) getApplicationContext();

		Button btnClearCache = (Button) findViewById(R.id.btnClearCache);
		btnClearCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the App's disk cache is cleared, and the toast follows at once.
				app.clearDiskCache();
				ToastUtil.show(SettingActivity.this, "缓存已清除");
			}
		});

		Button btnCheckUpdate = (Button) findViewById(R.id.btnCheckUpdate);
		btnCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The package name is a literal, so it must change if the application id changes.
				UpdateHelper.getInstance().manualUpdate("com.dalvaren.as");
			}
		});

		Button btnSignOut = (Button) findViewById(R.id.btnSignOut);
		btnSignOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The push tags belong to this user, so the next user sets them again. Closing
				// every screen with kill also stops the services of the signed-out user.
				app.signOut();
				app.clearTag();
				app.finishActivites(true);
				// The login screen is started last, after the earlier screens were asked to
				// finish.
				Intent intent = new Intent(SettingActivity.this, ServiceLoginActivity.class);
				startActivityAnimate(intent);
			}
		});
	}
}
