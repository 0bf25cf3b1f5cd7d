package com.dalvaren.as;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Base of the job tests: the stand-in server started in this process from its seed, the line
 * "域名" stored before the first request, and a wait that runs the main looper until an answer
 * has been handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {

	protected StubServer server;
	protected App app;

	@Before
	public void startServer() {
		server = StubServer.start();
		server.reset();
		app = (App) RuntimeEnvironment.getApplication();
		app.getSharedPreferences(Config.LoginLine, 0).edit().putString(Config.LineName, "域名").commit();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen as a user does, and returns the screen it opens. */
	protected Intent logIn(String mobile, String code, String password) throws Exception {
		ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editTel)).setText(mobile);
		((EditText) login.findViewById(R.id.editWorkerNo)).setText(code);
		((EditText) login.findViewById(R.id.editPassword)).setText(password);
		((Spinner) login.findViewById(R.id.spin_web_line)).setSelection(3);
		int toasts = ShadowToast.shownToastCount();
		((Button) login.findViewById(R.id.btnLogin)).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Logs in the certified technician of the seed. */
	protected void logIn() throws Exception {
		logIn("13800000001", "A001", "123456");
		assertTrue(app.getUserInfo().isLogin());
	}

	/** Opens the screen an intent names, as the system would. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
