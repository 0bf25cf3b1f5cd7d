/*
 * Tests the order detail screen and each of its actions. Detail screens are opened with list-type,
 * order-type and order-ID extras, and each test waits until the order number is shown. Actions go
 * through dialog fragments tagged "0", and their outcome is read from the next alert dialog or
 * toast, skipping the progress dialog shown while a request is pending. CalendarProvider,
 * registered under the com.android.calendar authority, keeps the events the app writes so their
 * titles and times can be checked. StubServer's orders and customers are read to check what was
 * sent, or edited to force a result.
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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvaren.as.activity.StartActivity;
import com.dalvaren.as.activity.service.order.OrderDetailActivity;
import com.dalvaren.as.activity.service.order.OrderMangementActivity;
import com.dalvaren.as.activity.service.order.RejectOrderActivity;
import com.dalvaren.as.activity.service.order.ViewLocationActivity;
import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import cn.jpush.android.api.JPushInterface;
import server.Data;

/** Jobs 16–22: the order detail and its actions, against the stand-in server. */
public class OrderDetailTest extends JobTestSupport {

	/** The phone's calendar: rows kept per table (calendars, events, reminders), one calendar. */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * query always returns exactly these columns, whatever the projection; a column the stored
		 * row lacks comes back as null.
		 */
		static final String[] COLUMNS = {"_id", "calendar_id", "title", "description", "dtstart", "dtend", "event_id", "minutes"};
		/**
		 * Tables are keyed by the first path segment of the URI, so ".../events" and
		 * ".../calendars" share one map; rows inside a table stay in id order.
		 */
		final TreeMap<String, TreeMap<Long, ContentValues>> tables = new TreeMap<>();
		/**
		 * A single counter across all tables, so ids are unique in the whole provider and never
		 * reused after a delete.
		 */
		long nextId = 1;

		TreeMap<Long, ContentValues> table(Uri uri) {
			String name = uri.getPathSegments().get(0);
			// A table is created the first time it is named, so querying a table nobody wrote to
			// gives an empty cursor.
			if (!tables.containsKey(name)) tables.put(name, new TreeMap<Long, ContentValues>());
			return tables.get(name);
		}

		@Override
		public boolean onCreate() {
			ContentValues calendar = new ContentValues();
			calendar.put("name", "本机");
			// The single calendar is inserted at creation and gets id 1, so the app finds a
			// calendar to write its events to.
			insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Projection, selection, arguments and sort order are all ignored: every row of the
			// table is returned.
			MatrixCursor c = new MatrixCursor(COLUMNS);
			for (ContentValues v : table(uri).values()) {
				Object[] row = new Object[COLUMNS.length];
				for (int i = 0; i < row.length; i++) row[i] = v.get(COLUMNS[i]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The values are copied and the id is added to the copy, so the caller's ContentValues
			// stay unchanged.
			ContentValues v = new ContentValues(values);
			v.put("_id", nextId);
			table(uri).put(nextId, v);
			// Returns the table URI with the new id appended; the counter advances only after that
			// id is used.
			return ContentUris.withAppendedId(uri, nextId++);
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			// Only the id at the end of the URI matters; the selection is ignored, and an id that
			// is not stored deletes nothing and returns 0.
			return table(uri).remove(ContentUris.parseId(uri)) == null ? 0 : 1;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			// Updates are never applied, so the reschedule check below passes only if the app
			// replaces the event instead of editing it.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private OrderDetailActivity detail(Intent intent) throws Exception {
		final OrderDetailActivity a = open(OrderDetailActivity.class, intent);
		// The order number is the last field filled from the detail answer, so once it is shown
		// the screen is loaded.
		waitFor(() -> text(a, R.id.txtOrderId).length() > 0);
		return a;
	}

	/**
	 * list selects the view: 0 shows the grab view, 1 the wait view and 2 the processing view, as
	 * the first test checks.
	 */
	private OrderDetailActivity detail(int list, int type, String id) throws Exception {
		Intent i = new Intent(app, OrderDetailActivity.class);
		i.putExtra("OrderListType", list);
		i.putExtra("OrderType", type);
		i.putExtra("OrderID", id);
		return detail(i);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles once, so dialogs and fragments the click posts exist before the caller looks them
		// up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog message the next answer shows. */
	private String dialogAfter(Runnable action) throws Exception {
		// The earlier dialog is remembered, so only a newer dialog counts, and progress dialogs
		// are skipped until the answer's own dialog appears.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String toastAfter(Runnable action) throws Exception {
		final int count = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > count);
		return ShadowToast.getTextOfLatestToast();
	}

	private View dialogView(OrderDetailActivity a) {
		// Every action dialog here is a DialogFragment added under tag "0"; its decor view holds
		// the dialog's controls.
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("0")).getDialog().getWindow().getDecorView();
	}

	/** Picks a time in the date-time picker opened by the given button, as 受理 / 另约 do. */
	private String pickTime(final OrderDetailActivity a, int button, int year, int month, int day, int hour, int minute)
			throws Exception {
		// month is 1-based here; DatePicker months start at 0, hence month - 1 below.
		click(a, button);
		final View picker = dialogView(a);
		// Waits until the picker's layout is inflated, because the fragment's dialog can be
		// created after the click returns.
		waitFor(() -> picker.findViewById(R.id.timePicker) != null);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(hour);
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(minute);
		// The toast shown after OK carries the server's answer to the chosen time.
		return toastAfter(() -> picker.findViewById(R.id.btnOK).performClick());
	}

	/** The calendar's events for an order (its number is kept in the description). */
	private static List<ContentValues> events(CalendarProvider calendar, String orderId) {
		List<ContentValues> list = new ArrayList<>();
		for (ContentValues v : calendar.table(Uri.parse("content://com.android.calendar/events")).values()) {
			// Events are matched to an order by its ID, which the app stores in the description.
			if (orderId.equals(v.getAsString("description"))) list.add(v);
		}
		return list;
	}

	private static void assertEventAt(ContentValues event, int year, int month, int day, int hour, int minute) {
		Calendar at = Calendar.getInstance();
		at.clear();
		// clear zeroes seconds and milliseconds, so the reference time is the exact picked minute.
		at.set(year, month - 1, day, hour, minute);
		long start = event.getAsLong("dtstart");
		// Accepts a start from the picked minute up to, but not including, 60 000 ms later; the
		// event must last exactly 3 600 000 ms, one hour.
		assertTrue(start - at.getTimeInMillis() >= 0 && start - at.getTimeInMillis() < 60000);
		assertEquals(3600000L, event.getAsLong("dtend") - start);
	}

	private List<String> otherNumbers(Activity a) {
		LinearLayout list = (LinearLayout) a.findViewById(R.id.linearOtherTel);
		List<String> numbers = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The first child of each row is its number text; the second child, tapped further
			// down, dials that number.
			numbers.add(((TextView) ((LinearLayout) list.getChildAt(i)).getChildAt(0)).getText().toString());
		}
		return numbers;
	}

	private String dialled() {
		Intent i = shadowOf(app).getNextStartedActivity();
		// Only a dial intent is accepted here; its data is the tel: URI.
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		return i.getData().toString();
	}

	@Test
	public void detailShowsFieldsByListTypeDialsAndShowsTheAddressOnTheMap() throws Exception {
		logIn();
		// A null intent opens order management with no extras.
		OrderMangementActivity orders = open(OrderMangementActivity.class, null);
		final ListView list = ((PullToRefreshListView) orders.findViewById(R.id.refreshListView)).getRefreshableView();
		waitFor(() -> {
			// The virtual clock is advanced 100 ms on each poll, so tasks the list posts with a
			// delay also run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getAdapter().getCount() > 2;
		});
		// Taps the item at position 1 of the refreshable list.
		list.performItemClick(null, 1, 1);
		OrderDetailActivity grab = detail(shadowOf(orders).getNextStartedActivity());
		assertEquals("AZ26121001", text(grab, R.id.txtOrderId));
		assertEquals("抢单", text(grab, R.id.txtSource));
		assertEquals("王芳", text(grab, R.id.txtCustomerName));
		assertEquals("上海市浦东新区张杨路1001号", text(grab, R.id.txtAddress));
		assertTrue(shown(grab, R.id.grabView) && !shown(grab, R.id.waitView) && !shown(grab, R.id.processingView));
		// An order that has not been grabbed shows none of the customer's phone rows.
		assertFalse(shown(grab, R.id.row_phone) || shown(grab, R.id.row_homeTel) || shown(grab, R.id.row_otherTel));

		OrderDetailActivity wait = detail(1, 0, "ORD-1005");
		assertEquals("赵敏", text(wait, R.id.txtCustomerName));
		assertTrue(shown(wait, R.id.waitView) && shown(wait, R.id.row_phone) && !shown(wait, R.id.rowTalkOn));
		assertEquals(Arrays.asList("021-60000005", "13922220005"), otherNumbers(wait));
		click(wait, R.id.btnPhone);
		assertEquals("tel:13911110005", dialled());
		((LinearLayout) ((LinearLayout) wait.findViewById(R.id.linearOtherTel)).getChildAt(1)).getChildAt(1).performClick();
		// Tapping the dial control in the second other-number row dials that row's number.
		assertEquals("tel:13922220005", dialled());

		OrderDetailActivity processing = detail(2, 1, "ORD-1020");
		assertEquals("维修单", text(processing, R.id.txtOrderType));
		assertEquals("2026-12-18 10:00", text(processing, R.id.txtTalkOn));
		assertTrue(shown(processing, R.id.processingView) && shown(processing, R.id.rowTalkOn));
		// A processing order shows its appointment row but hides the time field and the empty
		// appointment note.
		assertFalse(shown(processing, R.id.txtTime) || shown(processing, R.id.rowTalkOnDesc));
		click(processing, R.id.txtHomeTel);
		assertEquals("tel:021-50000008", dialled());
		assertEquals("客户要求上午上门", text(detail(2, 0, "ORD-1009"), R.id.txtTalkOnDesc));

		MapView map = map(processing);
		assertEquals(31.2051, map.getCenter().latitude, 1e-9);
		assertEquals(121.5553, map.getCenter().longitude, 1e-9);
		assertEquals(31.2259, map(wait).getCenter().latitude, 1e-9);
		// Changing the server address to one the geocoder cannot resolve makes the map show no
		// marker and show a toast instead.
		server.orderById(1009).Address = "上海市浦东新区无名路1号";
		assertEquals(0, map(detail(2, 0, "ORD-1009")).getMarkers().size());
		assertEquals("未找到该地址", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the detail's address and returns the map it opens, once the geocoder has answered. */
	private MapView map(OrderDetailActivity detail) throws Exception {
		// The toast count is taken before the tap, so the wait ends on either a marker or a
		// failure toast.
		final int toasts = ShadowToast.shownToastCount();
		click(detail, R.id.txtAddress);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewLocationActivity.class.getName(), i.getComponent().getClassName());
		final MapView map = (MapView) open(ViewLocationActivity.class, i).findViewById(R.id.mapView);
		waitFor(() -> map.getMarkers().size() == 1 || ShadowToast.shownToastCount() > toasts);
		return map;
	}

	@Test
	public void grabTakesAFreeOrderAndIsRefusedATakenOne() throws Exception {
		logIn();
		final OrderDetailActivity free = detail(0, 0, "ORD-1002");
		final OrderDetailActivity taken = detail(0, 1, "ORD-1003");
		// After both screens have loaded, the server gives this order to another employee, so a
		// grab that the screen still offers is refused.
		Data.Order other = server.orderById(1003);
		other.EmployeeID = "E002";
		other.ListType = 1;

		assertEquals("抢单成功,请尽快与客户联系", dialogAfter(() -> free.findViewById(R.id.btnGrab).performClick()));
		// A successful grab disables the button and shows the phone and product rows.
		assertFalse(free.findViewById(R.id.btnGrab).isEnabled());
		assertTrue(shown(free, R.id.row_phone) && shown(free, R.id.row_product));
		assertEquals(Arrays.asList("13922220002"), otherNumbers(free));
		// On the server the grabbed order moves to list 1 under the logged-in employee.
		assertEquals(1, server.orderById(1002).ListType);
		assertEquals("E001", server.orderById(1002).EmployeeID);

		assertEquals("抢单失败,该单已被抢", dialogAfter(() -> taken.findViewById(R.id.btnGrab).performClick()));
		// A refused grab leaves the button enabled and the phone rows hidden, and the owner on the
		// server is unchanged.
		assertTrue(taken.findViewById(R.id.btnGrab).isEnabled());
		assertFalse(shown(taken, R.id.row_phone));
		assertEquals("E002", server.orderById(1003).EmployeeID);
	}

	@Test
	public void acceptAddsAnHourInTheCalendarAndRescheduleReplacesIt() throws Exception {
		// The provider is created before login, so every calendar write the app makes lands in it.
		ProviderInfo info = new ProviderInfo();
		info.authority = "com.android.calendar";
		CalendarProvider calendar = Robolectric.buildContentProvider(CalendarProvider.class).create(info).get();
		logIn();

		OrderDetailActivity wait = detail(1, 0, "ORD-1005");
		// Accepting stores the picked time with seconds set to ":00", shows it in the appointment
		// row, disables accept and reject, and moves the order to list 2.
		assertEquals("受理成功", pickTime(wait, R.id.btnAccept, 2026, 12, 24, 10, 30));
		assertEquals("2026-12-24 10:30", text(wait, R.id.txtTalkOn));
		assertTrue(shown(wait, R.id.rowTalkOn));
		assertFalse(wait.findViewById(R.id.btnAccept).isEnabled() || wait.findViewById(R.id.btnReject).isEnabled());
		assertEquals(2, server.orderById(1005).ListType);
		assertEquals("2026-12-24 10:30:00", server.orderById(1005).BespeakOn);
		List<ContentValues> events = events(calendar, "ORD-1005");
		assertEquals(1, events.size());
		assertEquals("预约赵敏进行安装，订单号:AZ26121005", events.get(0).getAsString("title"));
		assertEventAt(events.get(0), 2026, 12, 24, 10, 30);
		// A second accepted order gets its own event; the last check shows rescheduling the first
		// order leaves it alone.
		assertEquals("受理成功", pickTime(detail(1, 1, "ORD-1007"), R.id.btnAccept, 2026, 12, 25, 9, 0));

		OrderDetailActivity processing = detail(2, 0, "ORD-1005");
		assertEquals("2026-12-24 10:30", text(processing, R.id.txtTalkOn));
		assertEquals("另约成功", pickTime(processing, R.id.btnReserve, 2027, 1, 3, 15, 5));
		assertEquals("2027-01-03 15:05", text(processing, R.id.txtTalkOn));
		assertTrue(processing.findViewById(R.id.btnReserve).isEnabled());
		assertEquals("2027-01-03 15:05:00", server.orderById(1005).BespeakOn);
		events = events(calendar, "ORD-1005");
		// Still one event for the order after rescheduling: the old one is gone and the new one
		// starts at the new time.
		assertEquals(1, events.size());
		assertEventAt(events.get(0), 2027, 1, 3, 15, 5);
		assertEquals(1, events(calendar, "ORD-1007").size());
	}

	@Test
	public void rejectNeedsAReasonAndLocksTheWaitButtons() throws Exception {
		logIn();
		// For order type 1 in the wait list, reject is disabled from the start.
		assertFalse(detail(1, 1, "ORD-1007").findViewById(R.id.btnReject).isEnabled());
		OrderDetailActivity wait = detail(1, 0, "ORD-1006");
		click(wait, R.id.btnReject);
		ShadowActivity.IntentForResult started = shadowOf(wait).getNextStartedActivityForResult();
		// The reject screen is started for a result with request code 1.
		assertEquals(1, started.requestCode);
		final RejectOrderActivity reject = open(RejectOrderActivity.class, started.intent);
		ArrayList<View> found = new ArrayList<>();
		// The submit control is found by its text, because no id is used to reach it.
		reject.getWindow().getDecorView().findViewsWithText(found, "提交", View.FIND_VIEWS_WITH_TEXT);
		final View submit = found.get(0);

		assertEquals("请输入退单原因", toastAfter(() -> submit.performClick()));
		// With no reason entered, a toast is shown and no reject request is sent.
		assertTrue(server.calls("Order/RejectOrder").isEmpty());
		((EditText) reject.findViewById(R.id.editRemark)).setText(" 客户已自行安装 ");
		// The reason is entered with spaces around it; the server stores it trimmed.
		assertEquals("退单成功", dialogAfter(() -> submit.performClick()));
		// Confirming the success dialog finishes the reject screen with RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reject.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reject).getResultCode());
		// The result is handed to the detail screen, which then disables accept and cancel.
		shadowOf(wait).receiveResult(started.intent, shadowOf(reject).getResultCode(), null);
		assertFalse(wait.findViewById(R.id.btnAccept).isEnabled() || wait.findViewById(R.id.btnCancel2).isEnabled());
		// On the server a rejected order moves to list -1 and loses its employee.
		assertEquals(-1, server.orderById(1006).ListType);
		assertNull(server.orderById(1006).EmployeeID);
		assertEquals("客户已自行安装", server.orderById(1006).RejectRemark);
	}

	@Test
	public void cancelServiceTakesVisitAndReasonAndClosesTheOrder() throws Exception {
		logIn();
		final OrderDetailActivity wait = detail(1, 1, "ORD-1008");
		click(wait, R.id.btnCancel2);
		final View dialog = dialogView(wait);
		// OK with no type chosen shows a toast, and so does OK with no reason chosen.
		assertEquals("请选择取完工类型", toastAfter(() -> dialog.findViewById(R.id.btnOK).performClick()));
		((RadioButton) dialog.findViewById(R.id.radio_button_no_service)).setChecked(true);
		assertEquals("请选择取消服务原因", toastAfter(() -> dialog.findViewById(R.id.btnOK).performClick()));
		ListView reasons = (ListView) dialog.findViewById(R.id.lstView);
		assertEquals(5, reasons.getAdapter().getCount());
		// Picking the last reason (position 4 of 5) opens a child dialog for a free-text remark.
		reasons.performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment parent = (DialogFragment) wait.getSupportFragmentManager().findFragmentByTag("0");
		// The remark dialog is a child fragment of the cancel dialog, also tagged "0".
		View input = ((DialogFragment) parent.getChildFragmentManager().findFragmentByTag("0")).getDialog().getWindow().getDecorView();
		((EditText) input.findViewById(R.id.editText)).setText("客户搬家");
		input.findViewById(R.id.btnOK).performClick();
		assertEquals("取消服务成功", dialogAfter(() -> dialog.findViewById(R.id.btnOK).performClick()));
		assertFalse(wait.findViewById(R.id.btnAccept).isEnabled() || wait.findViewById(R.id.btnCancel2).isEnabled());
		Data.Order o = server.orderById(1008);
		// A cancel without a visit closes the order with list type 3 and DelType 2, storing the
		// chosen reason and the remark.
		assertEquals(3, o.ListType);
		assertEquals(2, o.DelType);
		assertEquals("未上门服务", o.ClosedCause);
		assertEquals("其它原因", o.Reason);
		assertEquals("客户搬家", o.CancelRemark);

		// A processing order reaches the same cancel dialog through btnCancel instead of
		// btnCancel2.
		OrderDetailActivity processing = detail(2, 0, "ORD-1010");
		click(processing, R.id.btnCancel);
		final View second = dialogView(processing);
		((RadioButton) second.findViewById(R.id.radio_button_service)).setChecked(true);
		((ListView) second.findViewById(R.id.lstView)).performItemClick(null, 0, 0);
		// Choosing the visited type and the first reason needs no remark; success disables finish
		// and reserve.
		assertEquals("取消服务成功", dialogAfter(() -> second.findViewById(R.id.btnOK).performClick()));
		assertFalse(processing.findViewById(R.id.btnFinish).isEnabled() || processing.findViewById(R.id.btnReserve).isEnabled());
		assertEquals("已上门服务", server.orderById(1010).ClosedCause);
		assertEquals("用户改期", server.orderById(1010).Reason);
	}

	@Test
	public void addedNumbersShowAmongTheOtherNumbers() throws Exception {
		logIn();
		OrderDetailActivity wait = detail(1, 0, "ORD-1005");
		click(wait, R.id.btnAddPhone);
		final View mobile = dialogView(wait);
		((EditText) mobile.findViewById(R.id.editPhone)).setText("13933330005");
		assertEquals("添加成功", dialogAfter(() -> mobile.findViewById(R.id.btnOK).performClick()));
		// On screen the new number comes first, while the server appends it to the end of the
		// customer's list.
		assertEquals(Arrays.asList("13933330005", "021-60000005", "13922220005"), otherNumbers(wait));

		OrderDetailActivity processing = detail(2, 0, "ORD-1009");
		// The other-numbers row stays hidden until the order has at least one other number.
		assertFalse(shown(processing, R.id.row_otherTel));
		click(processing, R.id.btnAddTel);
		final View home = dialogView(processing);
		((EditText) home.findViewById(R.id.editPhone)).setText("021-66660009");
		assertEquals("添加成功", dialogAfter(() -> home.findViewById(R.id.btnOK).performClick()));
		assertTrue(shown(processing, R.id.row_otherTel));
		assertEquals(Arrays.asList("021-66660009"), otherNumbers(processing));
		assertEquals(Arrays.asList("13922220005", "021-60000005", "13933330005"),
				server.state().customer("CU05").OtherPhones);
		assertEquals(Arrays.asList("021-66660009"), server.state().customer("CU09").OtherPhones);
	}

	@Test
	public void notificationOpensTheOrderAndBackOpensTheApp() throws Exception {
		logIn();
		// The notification payload is JSON carrying the same three extras a detail screen is
		// opened with.
		JPushInterface.openNotification(app, "{\"OrderListType\":1,\"OrderType\":1,\"OrderID\":\"ORD-1007\"}");
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		// The opened detail is flagged as coming from a notification.
		assertTrue(opened.getBooleanExtra("FromNotification", false));
		OrderDetailActivity a = detail(opened);
		assertEquals("WX26121007", text(a, R.id.txtOrderId));
		assertEquals("维修单", text(a, R.id.txtOrderType));
		assertTrue(shown(a, R.id.waitView));
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// Going back from a detail opened by a notification starts StartActivity, so the app opens
		// instead of simply closing.
		assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
