/* Stand-in for the JPush SDK's JPushInterface: no push service. init makes the registration id once per install
 * (UUID-based) and keeps it, setTags keeps the tags and answers 0 on the main thread, both in the stand-in's own
 * SharedPreferences. openNotification sends the broadcast that the real SDK sends when the user opens a notification. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String TAG = "JPushInterface";
	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_TAGS = "tags";

	private static boolean debugMode;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains(KEY_REGISTRATION_ID)) {
			// A UUID string has 36 characters with four dashes, so the id kept here is 32 hex
			// characters made at once. The real SDK receives its id from the JPush service, so it
			// can stay empty for a while after init.
			prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		if (debugMode) {
			Log.d(TAG, "registered " + getRegistrationID(context));
		}
	}

	/** Empty until init has run once on this install. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
		prefs(context).edit().putStringSet(KEY_TAGS, new HashSet<String>(tags)).commit();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, null, tags);
				}
			});
		}
	}

	/** The tags kept by the last setTags. */
	public static Set<String> getTags(Context context) {
		return new HashSet<String>(prefs(context).getStringSet(KEY_TAGS, Collections.<String>emptySet()));
	}

	/** Delivers a notification that the user opened, as the real SDK broadcasts it to the app. */
	public static void openNotification(Context context, String extrasJson) {
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extrasJson);
		context.sendBroadcast(intent);
	}
}
