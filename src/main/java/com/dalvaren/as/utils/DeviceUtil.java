/*
 * Builds a CrashInfo record from the throwable's full stack trace, the app id and version, the
 * current time and a device description, then saves it through the model's save.
 */
package com.dalvaren.as.utils;

import android.content.Context;
import android.os.Build;

import com.dalvaren.as.App;
import com.dalvaren.as.Config;
import com.dalvaren.as.model.db.CrashInfo;

import hirondelle.date4j.DateTime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.TimeZone;

public class DeviceUtil {

    /**
     * Stores the exception as a CrashInfo row; the next start uploads it.
     */
    public static void logCrash(Context context, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));

        CrashInfo crash = new CrashInfo();
        crash.AppId = Config.AppId;
        crash.AppVersion = ((App) context.getApplicationContext()).getAppVersion();
        crash.Crash = writer.toString();
        // Timestamps use the fixed GMT+08:00 zone whatever the device's own zone is.
        crash.CrashOn = DateTime.now(TimeZone.getTimeZone("GMT+0800"));
        // For example, manufacturer X, model Y and release 9 give "X Y;Android 9".
        crash.Remark = Build.MANUFACTURER + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE;
        crash.save();
    }
}
