/*
 * Runs one Robolectric test from a plain main method and prints each screen it reaches. The test
 * starts StubServer, stores the line name and a local host, and builds the launcher activity. It
 * then pumps the main looper until the app launches another activity and builds that one from the
 * same intent. The server is stopped even when a step throws.
 */
package com.dalvaren.as;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvaren.as.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The start command: starts the stand-in server, opens the launcher screen through the real App
 * under Robolectric (the app's host here) with the line "域名" stored, and prints the screen it
 * reaches with its visible texts.
 */
public class Start {

	public static void main(String[] args) {
		// JUnitCore runs Run under its @RunWith runner, so the Android environment exists only
		// inside Run; main only turns the result into traces and an exit code of 0 or 1.
		Result result = JUnitCore.runClasses(Run.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {

		@Test
		public void start() throws Exception {
			StubServer server = StubServer.start();
			try {
				App app = (App) RuntimeEnvironment.getApplication();
				app.getSharedPreferences(Config.LoginLine, 0).edit().putString(Config.LineName, "域名").commit();
				Config.kMacHost = "127.0.0.1";
				Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
				print(splash);
				Intent next = null;
				// Polls up to 500 times, 10 ms apart (about 5 s plus idle time), running the due
				// main-looper tasks each round until the app records a started activity. If none
				// appears, next stays null, the next statement throws, and main prints that
				// failure.
				for (int i = 0; i < 500 && next == null; i++) {
					Thread.sleep(10);
					shadowOf(Looper.getMainLooper()).idle();
					next = shadowOf(app).getNextStartedActivity();
				}
				Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				print(screen);
			} finally {
				server.stop();
			}
		}

		private static void print(Activity activity) {
			StringBuilder texts = new StringBuilder();
			collect(activity.getWindow().getDecorView(), texts);
			System.out.println("screen: " + activity.getClass().getName() + " (" + activity.getTitle() + ")" + texts);
		}

		private static void collect(View view, StringBuilder texts) {
			// A hidden or gone view ends the walk, so texts inside invisible containers are left
			// out. TextView subclasses such as buttons and edit fields count too, and empty ones
			// are skipped.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.append("\n  ").append(((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					collect(((ViewGroup) view).getChildAt(i), texts);
				}
			}
		}
	}
}
