/*
 * Launches this app from any context, such as a receiver or service, through its own launch
 * intent.
 */
package com.dalvaren.as.utils;

import android.content.Context;
import android.content.Intent;

public class AppUtil {

    /**
     * Opens the app as its launcher icon does: the running task comes forward, or the launcher
     * screen starts.
     */
    public static void openApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            // An app without a launcher entry has no launch intent, so nothing happens.
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }
}
