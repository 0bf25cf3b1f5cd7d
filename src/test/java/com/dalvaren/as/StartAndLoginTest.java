/*
 * Drives the launcher, login, register and main screens under Robolectric, using the base class's
 * app, server, waitFor, logIn and open. Each test builds activities directly and reads the intent
 * the app started instead of following it. It then checks toasts, dialogs, stored preferences and
 * the requests the server recorded.
 */
package com.dalvaren.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvaren.as.activity.StartActivity;
import com.dalvaren.as.activity.service.AuthMainActivity;
import com.dalvaren.as.activity.service.ServiceLoginActivity;
import com.dalvaren.as.activity.service.ServiceRegisterActivity;
import com.dalvaren.as.activity.service.order.OrderDetailActivity;
import com.dalvaren.as.model.db.CrashInfo;
import com.dalvaren.as.utils.DeviceUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import server.StubServer;

/** Jobs 1-6: start, crash reports, log in, forgot/register, the server's error answers, back twice. */
public class StartAndLoginTest extends JobTestSupport {

	/** Opens the splash and returns the screen it starts once its two seconds are over. */
	private Intent start() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		// The intent is held in a one-element array because the lambda can't assign a local; the
		// assignment inside the condition stores it and tests it at once.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	private ServiceLoginActivity loginScreen() {
		ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class).setup().get();
		((Spinner) login.findViewById(R.id.spin_web_line)).setSelection(3);
		return login;
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private void back(Activity a) {
		// Only the key-down event is dispatched; no key-up follows it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startOpensLoginAndOnceAUserIsStoredTheMainScreen() throws Exception {
		// No user is stored yet, so the launcher goes to login; once logIn() has stored one, a
		// second start goes straight to the main screen.
		assertEquals(ServiceLoginActivity.class.getName(), start().getComponent().getClassName());
		logIn();
		assertEquals(AuthMainActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void crashesAreUploadedAtTheNextStartAndDeletedWhenAccepted() throws Exception {
		// An uncaught exception ends this thread, and join returns only after the thread has died.
		// By then its crash row is expected to be stored, which gives three rows together with the
		// logged one and the empty one.
		Thread crashing = new Thread() {
			public void run() {
				throw new IllegalStateException("坏了一");
			}
		};
		crashing.start();
		crashing.join();
		DeviceUtil.logCrash(app, new RuntimeException("坏了二"));
		CrashInfo empty = new CrashInfo();
		empty.Crash = "";
		empty.save();
		assertEquals(3, CrashInfo.all().size());

		start();
		// All three rows are posted, yet the server's crash reports hold two, and the row left
		// behind is the empty one. So a row is deleted only once its upload is accepted.
		waitFor(() -> server.calls("Crash/SaveCrash").size() == 3 && CrashInfo.all().size() == 1);
		List<JsonObject> reports = server.crashReports();
		assertTrue(reports.get(0).get("Crash").getAsString().contains("IllegalStateException: 坏了一"));
		assertTrue(reports.get(1).get("Crash").getAsString().contains("坏了二"));
		assertEquals("2.0.0", reports.get(1).get("AppVersion").getAsString());
		assertTrue(reports.get(1).has("CrashOn"));
		assertEquals(2, reports.size());
		assertEquals("", CrashInfo.all().get(0).Crash);
	}

	@Test
	public void certifiedUserLogsInOverHttpsAndIsPrefilledNextTime() throws Exception {
		Intent next = logIn("13800000001", "a001", "123456");
		assertEquals(AuthMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("域名", app.getSharedPreferences(Config.LoginLine, 0).getString(Config.LineName, null));

		StubServer.Call call = server.calls("Login/employee").get(0);
		assertTrue(call.https);
		JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
		// The worker number was typed as a001 but is sent as A001, so the app upper-cases it.
		assertEquals("A001", body.get("Code").getAsString());
		byte[] md5 = MessageDigest.getInstance("MD5").digest("123456".getBytes("UTF-8"));
		// The password goes as the lower-case hex MD5 of its UTF-8 bytes. %032x keeps the leading
		// zeros that BigInteger drops, so the expected digest always has 32 characters.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), body.get("Password").getAsString());
		// E001 was never typed, so the user id the app keeps comes from the login answer.
		assertEquals("E001", app.getUserInfo().getUserId());

		// A fresh login screen shows the phone number and the upper-cased worker number of the
		// last successful login.
		ServiceLoginActivity again = loginScreen();
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.editTel)).getText().toString());
		assertEquals("A001", ((EditText) again.findViewById(R.id.editWorkerNo)).getText().toString());
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndUncertifiedUsers() throws Exception {
		ServiceLoginActivity login = loginScreen();
		// Fields are checked in the order worker number, phone, password, and each click names
		// only the first empty one. None of these clicks reaches the server.
		click(login, R.id.btnLogin);
		assertEquals("请输入工号!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editWorkerNo, "A002");
		click(login, R.id.btnLogin);
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editTel, "13800000002");
		click(login, R.id.btnLogin);
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.calls().isEmpty());

		// logIn gives null when no next screen is started; a wrong password and an uncertified
		// user both stay on login, each with its own toast.
		assertNull(logIn("13800000002", "A002", "654321"));
		assertEquals("手机号码、工号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(logIn("13800000002", "A002", "123456"));
		assertEquals("您还没有通过认证", ShadowToast.getTextOfLatestToast());
		assertEquals(ServiceLoginActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void forgotPasswordDialsAndRegisterOpensItsScreen() throws Exception {
		ServiceLoginActivity login = loginScreen();
		click(login, R.id.btnForget);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:123456789", dial.getDataString());

		click(login, R.id.btnRegister);
		Intent register = shadowOf(app).getNextStartedActivity();
		assertEquals(ServiceRegisterActivity.class.getName(), register.getComponent().getClassName());
		Activity screen = open(ServiceRegisterActivity.class, register);
		assertEquals("注册", ((TextView) screen.findViewById(R.id.txtActionBarTitle)).getText().toString());
	}

	@Test
	public void anEndedSessionSignsOutAndReturnsToLogin() throws Exception {
		Intent main = logIn("13800000001", "A001", "123456");
		// From here the server refuses the stored session, so the main screen's first request ends
		// the sign-in. The user is cleared, login is started, the main screen finishes and the
		// stored UserId becomes empty.
		server.endSessions();
		AuthMainActivity screen = open(AuthMainActivity.class, main);
		waitFor(() -> !app.getUserInfo().isLogin());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ServiceLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals("", app.getSharedPreferences(Config.UserPreferences, 0).getString("UserId", ""));
	}

	@Test
	public void upgradeNotFoundAndOfflineAnswers() throws Exception {
		server.setMinAppVersion("9.0");
		ServiceLoginActivity old = loginScreen();
		type(old, R.id.editTel, "13800000001");
		type(old, R.id.editWorkerNo, "A001");
		type(old, R.id.editPassword, "123456");
		click(old, R.id.btnLogin);
		// ProgressDialog is an AlertDialog too, so the wait skips the progress shown during the
		// request and stops at the version dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的程序当前版本:2.0.0太低了,必须更新程序才能继续使用!", shadowOf(dialog).getMessage().toString());
		// The minimum 9.0 is above 2.0.0. Pressing the positive button ends with the up-to-date
		// toast and leaves the user signed out.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.getUserInfo().isLogin());

		server.setMinAppVersion("1.0.0");
		logIn();
		// NO-SUCH is an order id the server doesn't know; the detail screen reports it as a toast.
		open(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtra(OrderDetailActivity.P_ORDER_ID, "NO-SUCH"));
		waitFor(() -> "服务单不存在".equals(ShadowToast.getTextOfLatestToast()));

		int calls = server.calls("Login/employee").size();
		// With the connection off, only the password is typed, because phone and worker number are
		// prefilled. The click toasts at once and the login call count stays the same.
		app.setConnected(false);
		ServiceLoginActivity login = loginScreen();
		type(login, R.id.editPassword, "123456");
		click(login, R.id.btnLogin);
		assertEquals("网络断了", ShadowToast.getTextOfLatestToast());
		assertEquals(calls, server.calls("Login/employee").size());
	}

	@Test
	public void backTwiceOnLoginOrMainScreenClosesEveryScreen() throws Exception {
		ServiceLoginActivity login = loginScreen();
		Activity register = open(ServiceRegisterActivity.class, new Intent(app, ServiceRegisterActivity.class));
		// The first back only warns and leaves the other open screen alone. The second, sent to
		// the same screen, finishes every screen, register included; the main screen below keeps
		// the same two-step rule.
		back(login);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		back(login);
		assertTrue(login.isFinishing() && register.isFinishing());

		Intent next = logIn("13800000001", "A001", "123456");
		AuthMainActivity main = open(AuthMainActivity.class, next);
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertTrue(app.getActivites().isEmpty());
	}
}
