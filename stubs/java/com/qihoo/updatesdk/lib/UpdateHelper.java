/* Stand-in for the Qihoo 360 app store's update SDK: the store always answers that no newer version exists; the
 * automatic check only logs it, the manual check says so in a toast. */
package com.qihoo.updatesdk.lib;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UpdateHelper {
	private static final String TAG = "UpdateHelper";
	private static final UpdateHelper instance = new UpdateHelper();

	private Context context;
	private boolean debugMode;

	public static UpdateHelper getInstance() {
		return instance;
	}

	public void init(Context context, int themeColor) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void autoUpdate(String packageName) {
		Log.i(TAG, "autoUpdate " + packageName + ": no newer version");
	}

	public void manualUpdate(String packageName) {
		if (debugMode) {
			Log.d(TAG, "manualUpdate " + packageName + ": no newer version");
		}
		if (context != null) {
			Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}
}
