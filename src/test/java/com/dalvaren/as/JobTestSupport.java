/*
 * Prepares every job test and gives the tests ways to drive screens as a user would. Before each
 * test it starts StubServer and resets it, writes the login-line preference and points
 * Config.kMacHost at the loopback address, so screens reach the server in this process. logIn
 * fills the login form, taps it and waits for its toast. waitFor pumps the main looper while
 * answers from background threads arrive. drag feeds a touch gesture, and open builds an activity
 * from an intent. registerMedia installs a provider under the "media" authority for flows that
 * hand a camera file to the system.
 */
package com.dalvaren.as;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalvaren.as.activity.service.ServiceLoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Base of the job tests: the stand-in server started in this process from its seed, the line
 * "域名" stored before the first request, the appliance looked for on this machine, and a wait that runs the main looper until an answer
 * has been handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {

	/**
	 * Replaced before every test by startServer; subclasses read its recorded calls and edit its
	 * state directly.
	 */
	protected StubServer server;
	protected App app;

	@Before
	public void startServer() {
		server = StubServer.start();
		// Runs before every test so each one starts from the same server state, even though later
		// tests change orders, employees and customers directly.
		server.reset();
		app = (App) RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the line is stored before any screen reads it.
		app.getSharedPreferences(Config.LoginLine, 0).edit().putString(Config.LineName, "域名").commit();
		// This is a static field, so every client in the process sends to this host from here on.
		Config.kMacHost = "127.0.0.1";
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Deadline 10 000 ms from now; waitFor is the only place a test waits, so this bounds
		// every wait.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// Fails the test instead of looping forever when the condition never becomes true.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idle runs whatever background threads have posted to the main thread, such as
			// response callbacks; the 10 ms sleep gives those threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle after the condition holds, so work posted together with the change that
		// satisfied it has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen as a user does, and returns the screen it opens. */
	protected Intent logIn(String mobile, String code, String password) throws Exception {
		// setup drives the activity through create, start and resume, so the form is laid out
		// before its fields are filled.
		ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editTel)).setText(mobile);
		((EditText) login.findViewById(R.id.editWorkerNo)).setText(code);
		((EditText) login.findViewById(R.id.editPassword)).setText(password);
		((Spinner) login.findViewById(R.id.spin_web_line)).setSelection(3);
		// The count is taken before the click; login ends with a new toast whether it succeeds or
		// fails, so the wait below ends either way.
		int toasts = ShadowToast.shownToastCount();
		((Button) login.findViewById(R.id.btnLogin)).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// Returns the next activity started through the application and removes it from the queue;
		// if the login started nothing, the result is null.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Logs in the certified technician of the seed. */
	protected void logIn() throws Exception {
		logIn("13800000001", "A001", "123456");
		// The no-argument form also checks that the session is marked logged in, unlike the form
		// above.
		assertTrue(app.getUserInfo().isLogin());
	}

	/** A finger drawn down (dy > 0) or up (dy < 0) over the view and let go, as a user pulls a list. */
	protected static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// Touches at the centre of the view's laid-out size.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 10 ms apart spread dy evenly: with dy = 200, y moves by 20, 40, … 200
			// below the start.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		// The finger lifts at 200 ms at the full offset, after the last move at 100 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Registers the "media" provider that Android asks to scan a camera output file; Robolectric has none. */
	protected static void registerMedia() {
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		Robolectric.buildContentProvider(Media.class).create(info);
	}

	/**
	 * Only call does anything; the other operations return null or 0.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// The method name is ignored; arg is treated as a file path and returned as a file Uri
			// under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Opens the screen an intent names, as the system would. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		// Used for screens whose start intent came from another screen, so that screen's extras
		// reach onCreate.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
