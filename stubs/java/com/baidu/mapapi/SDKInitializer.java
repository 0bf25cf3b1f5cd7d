/* Stand-in for the Baidu map SDK's SDKInitializer: the stand-in map and route search need no set-up. */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
	public static void initialize(Context context) {
		Log.i("SDKInitializer", "Baidu map stand-in ready");
	}
}
