/*
 * Tests the main screen reached after login: tab switching, the order and notice badges, the shop
 * and study pages, the person centre, the charts, the order map and the settings. Most tests begin
 * with openMain, which logs in through the form and waits until both the person centre details and
 * the badges are filled. Each test then taps a control and checks the intent that was started and
 * the screen built from it. Server calls recorded by StubServer show when loads are finished, and
 * its state is edited directly to make a request fail.
 */
package com.dalvaren.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dalvaren.as.activity.SettingActivity;
import com.dalvaren.as.activity.WebViewActivity;
import com.dalvaren.as.activity.service.AuthMainActivity;
import com.dalvaren.as.activity.service.OnlineStudyActivity;
import com.dalvaren.as.activity.service.PerformanceActivity;
import com.dalvaren.as.activity.service.RatingCompareActivity;
import com.dalvaren.as.activity.service.ServiceLoginActivity;
import com.dalvaren.as.activity.service.notice.NoticeActivity;
import com.dalvaren.as.activity.service.order.OrderMangementActivity;
import com.dalvaren.as.activity.service.order.OrderMapActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.wefika.flowlayout.FlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.Data;

public class MainScreenTest extends JobTestSupport {

	/** Logs E001 in through the login screen and opens the main screen it starts, both pages loaded. */
	private AuthMainActivity openMain() throws Exception {
		// Logs in the seed technician through the form; the intent the login starts is the one the
		// main screen is built from.
		Intent intent = logIn("13800000001", "A001", "123456");
		assertEquals(AuthMainActivity.class.getName(), intent.getComponent().getClassName());
		final AuthMainActivity main = Robolectric.buildActivity(AuthMainActivity.class, intent).setup().get();
		// The name text shows that the detail answer was handled, and the visible badge shows that
		// the count answer was handled, so both pages are loaded.
		waitFor(() -> text(main, R.id.txtName).length() > 0 && badge(main, R.id.btnOrderManagement).getVisibility() == View.VISIBLE);
		return main;
	}

	/** Waits until n main screens have asked for their counts and details (none left in flight). */
	private void waitForLoads(final int n) throws Exception {
		// Waits on request counts because a repeated load changes nothing on screen; n must count
		// every main screen built so far in the test.
		waitFor(() -> server.calls("Order/GetNewCount").size() == n && server.calls("Employee/GetEmployeeDetail").size() == n);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static BadgeView badge(Activity a, int buttonId) {
		// The badge is taken to be the second child of the button's parent.
		return (BadgeView) ((ViewGroup) a.findViewById(buttonId).getParent()).getChildAt(1);
	}

	private Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The intent is taken from the application and consumed, so each call sees only the screen
		// opened by this tap.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Counts the log lines for the login event; the tests expect at most one per calendar day.
	 */
	private static int loginEvents() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			if (item.msg.equals("onEvent logincount")) n++;
		}
		return n;
	}

	private static int icon(Activity a, int id) {
		// Compares drawables by the resource they were created from, because the same drawable
		// object cannot be compared directly.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * offset is in days from today, so day(-1, ...) is yesterday in the given pattern and the
	 * default locale.
	 */
	private static String day(int offset, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	private static String actionBarTitle(Activity a) {
		return ((TextView) ((android.support.v7.app.AppCompatActivity) a).getSupportActionBar().getCustomView()
				.findViewById(R.id.txtActionBarTitle)).getText().toString();
	}

	// Job 7
	@Test
	public void tabsFollowTapAndSwipeAndTheLoginEventGoesOncePerDay() throws Exception {
		AuthMainActivity main = openMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		Button btnProtal = (Button) main.findViewById(R.id.btnProtal);
		Button btnPersonCenter = (Button) main.findViewById(R.id.btnPersonCenter);
		int white = main.getResources().getColor(R.color.white);
		int normal = main.getResources().getColor(R.color.tabbar_text_normal_color);

		// Tapping the whole person-centre area, not only its button, switches the pager to page 1
		// and restyles both tabs.
		main.findViewById(R.id.linearPersonCenter).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.setting_icon_p, icon(main, R.id.imgPersonCenter));
		assertEquals(R.drawable.home_icon, icon(main, R.id.imgProtal));
		assertEquals(white, btnPersonCenter.getCurrentTextColor());
		assertEquals(normal, btnProtal.getCurrentTextColor());

		// setCurrentItem goes through the pager's page-change path, so the icon and text colour
		// updates come from that listener and not from the tab buttons.
		pager.setCurrentItem(0); // a swipe back to the portal
		assertEquals(R.drawable.home_icon_p, icon(main, R.id.imgProtal));
		assertEquals(R.drawable.setting_icon, icon(main, R.id.imgPersonCenter));
		assertEquals(white, btnProtal.getCurrentTextColor());
		assertEquals(normal, btnPersonCenter.getCurrentTextColor());
		btnPersonCenter.performClick();
		assertEquals(1, pager.getCurrentItem());
		btnProtal.performClick();
		assertEquals(0, pager.getCurrentItem());

		// openMain built one main screen today, which logged the event once and stored today's
		// date.
		assertEquals(1, loginEvents());
		SharedPreferences prefs = app.getSharedPreferences("UserLoginPreferences", Context.MODE_PRIVATE);
		assertEquals(day(0, "yyyy-MM-dd"), prefs.getString("LastLoginDate", ""));
		// A second main screen on the same day logs nothing, because the stored date already
		// equals today.
		Robolectric.buildActivity(AuthMainActivity.class).setup();
		assertEquals(1, loginEvents());
		// Storing yesterday's date makes the next main screen log the event again and write
		// today's date back.
		prefs.edit().putString("LastLoginDate", day(-1, "yyyy-MM-dd")).commit();
		Robolectric.buildActivity(AuthMainActivity.class).setup();
		assertEquals(2, loginEvents());
		assertEquals(day(0, "yyyy-MM-dd"), prefs.getString("LastLoginDate", ""));
		// Three main screens were built (openMain and two more); waiting for all their loads keeps
		// requests from outliving the test.
		waitForLoads(3);
	}

	// Job 8
	@Test
	public void badgesShowTheServerCountsAndATapHidesThemAndOpensTheScreen() throws Exception {
		AuthMainActivity main = openMain();
		BadgeView orders = badge(main, R.id.btnOrderManagement);
		BadgeView notices = badge(main, R.id.btnNotice);
		// The badges show the counts the server returns for this technician.
		assertEquals("4", orders.getText().toString());
		assertEquals("5", notices.getText().toString());
		assertEquals(View.VISIBLE, notices.getVisibility());
		// The study button's badge stays hidden.
		assertEquals(View.GONE, badge(main, R.id.btnStudy).getVisibility());

		assertEquals(OrderMangementActivity.class.getName(), click(main, R.id.btnOrderManagement).getComponent().getClassName());
		// Opening order management hides only its own badge; the notice badge stays until its own
		// button is tapped.
		assertEquals(View.GONE, orders.getVisibility());
		assertEquals(View.VISIBLE, notices.getVisibility());
		assertEquals(NoticeActivity.class.getName(), click(main, R.id.btnNotice).getComponent().getClassName());
		assertEquals(View.GONE, notices.getVisibility());
	}

	// Job 9
	@Test
	public void shopAndOnlineStudyOpenTheirPages() throws Exception {
		AuthMainActivity main = openMain();
		Intent shop = click(main, R.id.btnShop);
		assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
		WebViewActivity page = open(WebViewActivity.class, shop);
		// The page title and the loaded URL both come from the intent the shop button built.
		assertEquals("网店直销", actionBarTitle(page));
		assertEquals("http://shop.example/m/", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		Intent study = click(main, R.id.btnStudy);
		assertEquals(OnlineStudyActivity.class.getName(), study.getComponent().getClassName());
		OnlineStudyActivity studyPage = open(OnlineStudyActivity.class, study);
		assertEquals("在线学习", actionBarTitle(studyPage));
		assertEquals(Config.DALVAREN_VIDEO_ADDRESS, shadowOf((WebView) studyPage.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	// Job 10
	@Test
	public void personCentreShowsTheTechniciansDetails() throws Exception {
		AuthMainActivity main = openMain();
		// The detail request carries the logged-in employee's ID as the employeeID query
		// parameter.
		assertEquals("E001", server.calls("Employee/GetEmployeeDetail").get(0).query.get("employeeID"));
		assertEquals("张伟", text(main, R.id.txtName));
		assertEquals("A001", text(main, R.id.txtWorkID));
		assertEquals("13800000001", text(main, R.id.txtPhone));
		assertEquals("华东大区-上海浦东服务站", text(main, R.id.txtLocation));
		assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.myRatingStar)).getRating(), 0.01f);
		assertEquals("2019-03-01", text(main, R.id.txtJoinInDate));
		assertEquals("2027-03-01", text(main, R.id.txtLicenceDate));
		assertEquals("11", text(main, R.id.txtOrderCount));
		// The compare value is shown signed, with two decimals and a percent sign: 3.46 becomes
		// "+3.46%", and -1.25 in the retry test becomes "-1.25%".
		assertEquals("服务评分与区域相比 +3.46%", text(main, R.id.txtCompare));
		FlowLayout tags = (FlowLayout) main.findViewById(R.id.flowLayout);
		assertEquals(5, tags.getChildCount());
		String[] names = {"认真", "负责", "高效", "服务态度好", "及时"};
		for (int i = 0; i < 5; i++) {
			// Each tag shows its name, a space and a one- or two-digit count, in the server's
			// order.
			assertTrue(((TextView) tags.getChildAt(i)).getText().toString().matches(names[i] + " \\d{1,2}"));
		}
	}

	@Test
	public void aFailedPersonCentreLoadIsRetriedOnResume() throws Exception {
		// The record is kept so the same object can be put back once the first request has failed.
		Data.Employee e001 = server.state().employee("E001");
		logIn();
		// Without the employee the next detail request fails, so the person centre stays empty.
		server.state().Employees.remove(e001); // the next detail request fails (404)
		final ActivityController<AuthMainActivity> controller = Robolectric.buildActivity(AuthMainActivity.class).setup();
		// Only one main screen exists here, because logIn() consumed the intent without building a
		// screen from it.
		waitForLoads(1);
		// A new compare value shows that the fields come from the second answer and not from
		// cached data.
		e001.Compare = -1.25f;
		server.state().Employees.add(e001);
		// a resume while the failed request is pending sends nothing; once it has failed, a resume loads again
		waitFor(() -> {
			// Polls with pause and resume, because a resume made while the first request is still
			// pending sends nothing and has to be repeated.
			controller.pause().resume();
			return server.calls("Employee/GetEmployeeDetail").size() == 2;
		});
		waitFor(() -> text(controller.get(), R.id.txtName).length() > 0);
		assertEquals("张伟", text(controller.get(), R.id.txtName));
		assertEquals(5, ((FlowLayout) controller.get().findViewById(R.id.flowLayout)).getChildCount());
		assertEquals("服务评分与区域相比 -1.25%", text(controller.get(), R.id.txtCompare));
	}

	// Job 11
	@Test
	public void ratingCompareAndPerformanceChartsGetTheirData() throws Exception {
		AuthMainActivity main = openMain();
		Intent perf = click(main, R.id.btnPerformance);
		assertEquals(PerformanceActivity.class.getName(), perf.getComponent().getClassName());
		PerformanceActivity performance = open(PerformanceActivity.class, perf);
		LineData data = ((LineChart) performance.findViewById(R.id.chart1)).getData();
		List<String> lastWeek = new ArrayList<String>();
		// The x labels are the last seven days in "yy-MM-dd", from seven days ago up to yesterday;
		// today is not included.
		for (int i = -7; i <= -1; i++) lastWeek.add(day(i, "yy-MM-dd"));
		assertEquals(lastWeek, data.getXVals());
		assertEquals(7, data.getDataSets().get(0).getYVals().size());
		performance.findViewById(R.id.btnHistory).performClick();
		// A condition that is already true only idles the looper, so the date picker's fragment
		// transaction is committed before it is looked up.
		waitFor(() -> true);
		DialogFragment picker = (DialogFragment) performance.getSupportFragmentManager().findFragmentByTag("0");
		assertTrue(picker.getDialog().isShowing());
		assertEquals("选择日期", ((TextView) picker.getDialog().getWindow().findViewById(R.id.txtTitle)).getText().toString());

		Intent cmp = click(main, R.id.relativeCompare);
		assertEquals(RatingCompareActivity.class.getName(), cmp.getComponent().getClassName());
		RatingCompareActivity compare = open(RatingCompareActivity.class, cmp);
		LineChart chart = (LineChart) compare.findViewById(R.id.chart1);
		LineData site = chart.getData();
		assertEquals("行业评分", site.getDataSets().get(0).getLabel());
		assertEquals("您的评分", site.getDataSets().get(1).getLabel());
		// The second data set has 20 points.
		assertEquals(20, site.getDataSets().get(1).getYVals().size());
		Button btnArea = (Button) compare.findViewById(R.id.btnArea);
		btnArea.performClick();
		// The area button replaces the chart's data object instead of changing it in place, and
		// swaps the two buttons' text colours.
		assertNotSame(site, chart.getData());
		assertEquals(compare.getResources().getColor(R.color.order_list_menu_selected_text_color), btnArea.getCurrentTextColor());
		assertEquals(compare.getResources().getColor(R.color.order_list_menu_text_color),
				((Button) compare.findViewById(R.id.btnSite)).getCurrentTextColor());
	}

	// Job 12
	@Test
	public void orderMapShowsTheLastPosition() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		// The fix is simulated before the main screen starts, so the location the app requests is
		// already there when it asks.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AuthMainActivity main = openMain();
		// The application stores the latitude once a location arrives; until then it reads 0,
		// which is why 0 means "not yet".
		waitFor(() -> app.getLatitude() != 0);
		Intent intent = click(main, R.id.relativeMap);
		assertEquals(OrderMapActivity.class.getName(), intent.getComponent().getClassName());
		OrderMapActivity map = open(OrderMapActivity.class, intent);
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		// The map centres on the simulated fix within 1e-6 degrees and marks it with one marker.
		assertEquals(31.2304, mapView.getCenter().latitude, 1e-6);
		assertEquals(121.4737, mapView.getCenter().longitude, 1e-6);
		assertEquals(1, mapView.getMarkers().size());
		assertEquals("我的位置", actionBarTitle(map));
	}

	// Job 13
	@Test
	public void settingsClearTheCacheCheckForAnUpdateAndSignOut() throws Exception {
		AuthMainActivity main = openMain();
		// The settings button is the first child of the action bar's right menu; it has no id of
		// its own.
		View btnSetting = ((ViewGroup) main.getSupportActionBar().getCustomView().findViewById(R.id.rightMenu)).getChildAt(0);
		btnSetting.performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		SettingActivity settings = open(SettingActivity.class, intent);
		assertEquals("设置", actionBarTitle(settings));

		// An empty file is created where the image loader's disk cache stores this URL, so
		// clearing the cache can be seen as the file disappearing.
		File cached = ImageLoader.getInstance().getDiskCache().get("http://service.company.example:8000/a.jpg");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		settings.findViewById(R.id.btnClearCache).performClick();
		assertFalse(cached.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.btnCheckUpdate).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// Called before signing out, so the bind_setTag check below runs against state that
		// existed at sign-out.
		app.setTag();
		settings.findViewById(R.id.btnSignOut).performClick();
		assertEquals(ServiceLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(app.getUserInfo().isLogin());
		// Signing out empties the user preferences file, clears the login flag and finishes both
		// the main and the settings screens.
		assertTrue(app.getSharedPreferences(Config.UserPreferences, Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("bind_setTag"));
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}
}
