/*
 * Installs one process-wide uncaught-exception handler that first records the crash through
 * DeviceUtil.logCrash and then passes it to whichever handler was installed before init. init must
 * run before any crash, because logCrash needs the stored context.
 */
package com.dalvaren.as;

import android.content.Context;

import com.dalvaren.as.utils.DeviceUtil;

/**
 * Default handler of uncaught exceptions: stores the crash as a CrashInfo row (StartActivity uploads
 * it at the next start), then hands the exception on to the handler that was there before, so the
 * process ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// A second init must not make this handler its own predecessor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any failure while saving is swallowed, so the original exception still reaches the
			// earlier handler below.
			DeviceUtil.logCrash(context, ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
