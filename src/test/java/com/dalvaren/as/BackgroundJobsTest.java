/*
 * Robolectric tests for the app's background work: the notice list with paging and read marks, GPS
 * uploads, push-tag registration with retry, and connectivity broadcasts. Each test logs in
 * against the test server and drives activities or services through the JobTestSupport helpers.
 * idleFor moves the main looper's clock forward. The tests check both the screen and the calls and
 * state the server recorded.
 */
package com.dalvaren.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalvaren.as.activity.service.AuthMainActivity;
import com.dalvaren.as.activity.service.notice.NoticeActivity;
import com.dalvaren.as.activity.service.notice.NoticeDetailWebActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;

import server.Data;

public class BackgroundJobsTest extends JobTestSupport {

	/**
	 * Runs main-looper tasks due within the given time, advancing the shadow clock so delayed
	 * posts and timers fire without real waiting.
	 */
	private void idleFor(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}


	private NoticeActivity openNotices() {
		NoticeActivity activity = open(NoticeActivity.class, new Intent());
		idleFor(Duration.ofMillis(200));
		return activity;
	}

	/**
	 * getChildAt counts only attached rows from the first visible one, so an adapter position is
	 * shifted: position 3 with row 1 first visible is child 2, and rows off screen give null.
	 */
	private static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.txtTitle)).getText().toString();
	}

	/**
	 * Visibility of the row's imgRead view, VISIBLE before a notice has been opened here and
	 * INVISIBLE after.
	 */
	private static int dot(View row) {
		return row.findViewById(R.id.imgRead).getVisibility();
	}

	@Test
	public void noticesLoadPageAndOpenTheirPage() throws Exception {
		logIn();
		NoticeActivity activity = openNotices();
		final PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.refreshListView);
		final ListView list = refresh.getRefreshableView();
		// the list's own header row and footer row come with the notices
		waitFor(() -> list.getCount() == 12);
		// Position 1 is the first notice, right after the header row.
		View first = row(list, 1);
		assertEquals("关于冬季燃气热水器安全检查的通知", title(first));
		assertEquals(View.VISIBLE, dot(first));
		assertEquals("新款零冷水热水器安装要点", title(row(list, 3)));
		assertEquals(View.INVISIBLE, dot(row(list, 3)));

		// The click clears the dot at once, before the detail page is opened.
		list.performItemClick(first, 1, 1);
		assertEquals(View.INVISIBLE, dot(first));
		NoticeDetailWebActivity page = open(NoticeDetailWebActivity.class, shadowOf(app).getNextStartedActivity());
		assertEquals("通知详情", ((TextView) page.findViewById(R.id.txtActionBarTitle)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("http://service.company.example:100/Basic/B_notify/notify.html?pk=N01", url);
		// Fetches the page the WebView was told to load and reads its body whole through the \A
		// delimiter.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("请各服务站在上门时提醒用户检查排烟管"));
		}
		// Opening the notice is recorded on the server as one read.
		assertEquals(1, server.state().notice("N01").ReadCount);

		synchronized (server) {
			// A positive drag pulls the list down to reload it; a negative one pulls up for the
			// next page.
			drag(refresh, 300);
			idleFor(Duration.ofSeconds(1));
			// while the reload is under way the list shows none of the old notices
			assertNull(list.findViewById(R.id.txtTitle));
		}
		// The two calls are the first load and the reload.
		waitFor(() -> server.calls("Notice/GetNotices1").size() == 2 && !refresh.isRefreshing() && list.getCount() == 12);
		assertEquals(View.INVISIBLE, dot(row(list, 1)));

		// Pulls up again, at most ten times, until a third GetNotices1 call shows the next page
		// was asked for.
		for (int i = 0; i < 10 && server.calls("Notice/GetNotices1").size() == 2; i++) {
			drag(refresh, -300);
			idleFor(Duration.ofSeconds(1));
		}
		// The 14 rows are the header, the footer and twelve notices, so the second page brought
		// two.
		waitFor(() -> list.getCount() == 14);
		assertEquals("2", server.calls("Notice/GetNotices1").get(2).query.get("pageIndex"));
		// The list's adapter counts the header row, so position 12 is the twelfth notice, the
		// second one on page two.
		assertEquals("服务App升级说明", title(list.getAdapter().getView(12, null, list)));
	}

	/**
	 * Replaces the shadow LocationManager's last known GPS fix, stamped with the current time.
	 */
	private void fixAt(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Logs in and opens the screen the login leads to, which starts the services. */
	private Intent logInAndStartServices() throws Exception {
		Intent main = logIn("13800000001", "A001", "123456");
		open(AuthMainActivity.class, main);
		idleFor(Duration.ofSeconds(1));
		return main;
	}

	/**
	 * Takes started-service intents off the shadow queue until one is for the given class; intents
	 * it passes over are consumed and lost, and an empty queue fails the test.
	 */
	private Intent startedService(Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(type.getName())) return intent;
		}
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	@Test
	public void positionUploadedWhenMovedAKilometre() throws Exception {
		fixAt(31.2304, 121.4737);
		logInAndStartServices();
		// Robolectric doesn't run started services by itself, so GpsService is built from the
		// intent the app started.
		GpsService gps = Robolectric.buildService(GpsService.class, startedService(GpsService.class)).create().startCommand(0, 1).get();
		waitFor(() -> server.state().Locations.size() == 1);
		// The first fix is uploaded as the logged-in employee, with user type 0.
		Data.Location first = server.state().Locations.get(0);
		assertEquals("E001", first.EmployeeID);
		assertEquals(0, first.UserType);
		assertEquals(31.2304, first.Latitude, 1e-9);
		assertEquals(121.4737, first.Longitude, 1e-9);

		fixAt(31.2350, 121.4737); // about 0.5 km north: not sent
		// Ten minutes of looper time pass at least one upload turn, yet no second upload follows
		// the small move.
		idleFor(Duration.ofMinutes(10));
		fixAt(31.2500, 121.4737); // about 2 km north: sent at the next 5-minute turn
		idleFor(Duration.ofMinutes(10));
		waitFor(() -> server.state().Locations.size() == 2);
		assertEquals(31.25, server.state().Locations.get(1).Latitude, 1e-9);
		// restarted by the system after being killed, whichever start it was
		assertEquals(Service.START_STICKY, gps.onStartCommand(null, 0, 2));
	}

	@Test
	public void pushTagsStoredWithTheRegistrationId() throws Exception {
		logInAndStartServices();
		ServiceController<TagService> service = Robolectric.buildService(TagService.class, startedService(TagService.class))
				.create().startCommand(0, 1);
		// isSetTag turns true once the server has accepted the tags.
		waitFor(() -> app.isSetTag());
		assertEquals(new HashSet<String>(Arrays.asList("0", "c001", "e001")), JPushInterface.getTags(app));
		JsonObject device = server.state().Devices.get("E001");
		assertEquals(JPushInterface.getRegistrationID(app), device.get("RegistrationID").getAsString());
		// The server stores the tags as one comma-separated string; split, it must equal the set
		// JPush holds.
		assertEquals(JPushInterface.getTags(app), new HashSet<String>(Arrays.asList(device.get("Tag").getAsString().split(","))));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(server.calls("Push/SetTag2").get(0).https);
		// A null intent, as after a restart by the system, still returns START_STICKY, and so does
		// the service above once it stopped itself.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 2));
	}

	@Test
	public void pushTagsTriedAgainAfterAFailedCall() throws Exception {
		logInAndStartServices();
		// Ending the server sessions makes the first tag call fail.
		server.endSessions();
		Robolectric.buildService(TagService.class, startedService(TagService.class)).create().startCommand(0, 1);
		waitFor(() -> server.calls("Push/SetTag2").size() == 1);
		assertFalse(app.isSetTag());
		// Logging in again gives the retries a live session.
		logIn();
		// every 30 s until the server has taken them
		waitFor(() -> {
			idleFor(Duration.ofSeconds(30));
			return app.isSetTag();
		});
		// Exactly one retry: the failed call plus the one that succeeded.
		assertEquals(2, server.calls("Push/SetTag2").size());
		assertTrue(server.state().Devices.containsKey("E001"));
	}

	/**
	 * Sets both the mobile and the Wi-Fi state, broadcasts the change, and idles the looper so the
	 * app's receiver has run before the checks.
	 */
	private void network(boolean mobile, boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, mobile));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, wifi));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A mobile or Wi-Fi NetworkInfo, connected when up and disconnected otherwise; isAvailable
	 * stays true either way.
	 */
	private static NetworkInfo networkInfo(int type, boolean up) {
		return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void connectivityBroadcastsTakeTheAppOfflineAndBack() throws Exception {
		logIn();
		network(false, false);
		assertFalse(app.isConnected());
		network(false, true);
		assertTrue(app.isConnected());
		assertTrue(app.isWifi());
		network(true, false);
		assertTrue(app.isConnected());
		assertFalse(app.isWifi());
	}
}
