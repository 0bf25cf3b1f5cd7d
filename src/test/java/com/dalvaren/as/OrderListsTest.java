/*
 * Robolectric tests drive the order management and after-care list screens against the test server
 * from JobTestSupport. Each test logs in, opens a screen, then waits for its pull-to-refresh list
 * to show the expected order numbers. The helpers read rows through the HeaderViewListAdapter's
 * wrapped adapter, so row indices count orders only, while item clicks add one to skip the header
 * row. Tapped rows only record a started intent, so each test opens the detail screen itself and
 * feeds its result back with receiveResult. Blocks synchronized on the server keep its answers
 * back while a test checks what the screen shows in between.
 */
package com.dalvaren.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaren.as.activity.service.AfterCareActivity;
import com.dalvaren.as.activity.service.order.OrderDetailActivity;
import com.dalvaren.as.activity.service.order.OrderFinishDetailActivity;
import com.dalvaren.as.activity.service.order.OrderMangementActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 14 and 15: the order management lists and the after-care lists. */
public class OrderListsTest extends JobTestSupport {

	/**
	 * Reads a TextView's current text as a String; an id that is missing from the screen fails the
	 * test with a NullPointerException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh widget wraps an inner ListView, and every row lookup, click and
		// scroll in these tests goes through that inner view.
		return ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
	}

	/** The row the list shows for its i-th order. */
	private static View row(Activity a, int i) {
		ListView l = list(a);
		// Passing a null convertView builds a fresh row from the wrapped adapter, so the row
		// reflects the adapter's data even when that row is not laid out on screen.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getView(i, null, l);
	}

	/** The order numbers the list shows, in order. */
	private static String rows(Activity a) {
		// The wrapped adapter's count leaves out the header row the pull-to-refresh list adds, so
		// i runs over orders only.
		ListAdapter adapter = ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			b.append(' ').append(((TextView) row(a, i).findViewById(R.id.txtOrderID)).getText());
		}
		// The trim drops the leading space, so two orders give "AZ1 AZ2", and an empty list gives
		// "", which the tests compare against for no matches.
		return b.toString().trim();
	}

	/** Waits (past the list's 200 ms start delay) until the list shows these orders. */
	private void waitRows(final Activity a, final String expected) throws Exception {
		// Idling 300 ms runs the screen's delayed start, which fires after 200 ms, before polling;
		// waitFor then polls until the joined order numbers equal the expected ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> expected.equals(rows(a)));
	}

	/** Taps the i-th order of the list and returns the screen it asks for. */
	private Intent tap(Activity a, int i) {
		// Position and id are i + 1 because position 0 of the inner list is the header row, so
		// tapping order 0 clicks position 1.
		list(a).performItemClick(null, i + 1, i + 1);
		// If the tap started no screen for a result, the next-started lookup gives null and
		// reading its intent fails the test.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Searches through the search button's dialog and returns the dialog's prompt. */
	private String search(Activity a, String key) {
		((ViewGroup) a.findViewById(R.id.rightMenu)).getChildAt(0).performClick();
		// The button's click posts the dialog, so the looper must run before the latest dialog can
		// be fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.txtKey)).setText(key);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The prompt is read from the shadow after the positive button has been pressed, which
		// still records the message the dialog was built with.
		return shadowOf(dialog).getMessage().toString();
	}


	/** Scrolls the list to its first (top) or last order, as a user does before pulling. */
	private void scrollTo(Activity a, boolean top) {
		ListView l = list(a);
		// Position 1 is the first order after the header; the last order is taken to sit at
		// getCount() - 2, one row before the end of the inner list.
		l.setSelection(top ? 1 : l.getCount() - 2);
		// The 100 ms idle lets the selection settle, so the drag that follows starts from that end
		// of the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void orderManagementListsSwitchSearchAndOpen() throws Exception {
		logIn();
		final OrderMangementActivity a = open(OrderMangementActivity.class, new Intent());
		waitRows(a, "AZ26121001 AZ26121002");
		// The wait tab's count comes separately from the list, so the test waits for it on its own
		// before reading the other labels.
		waitFor(() -> text(a, R.id.btnWait).equals("待预约(4)"));
		assertEquals("抢单(4) 处理中(16) 已完成(4) 安装(2) 维修(2)", text(a, R.id.btnGrab) + " " + text(a, R.id.btnProcessing)
				+ " " + text(a, R.id.btnFinsh) + " " + text(a, R.id.btnInstall) + " " + text(a, R.id.btnRepair));
		View grabRow = row(a, 0);
		assertEquals("安装单", ((TextView) grabRow.findViewById(R.id.txtOrderType)).getText().toString());
		assertEquals("燃气热水器", ((TextView) grabRow.findViewById(R.id.txtProductType)).getText().toString());
		// Grab rows hide the customer phone row.
		assertEquals(View.GONE, grabRow.findViewById(R.id.row_phone).getVisibility());
		// The first list request must have gone out over HTTPS.
		assertTrue(server.calls("Order/GetOrders").get(0).https);

		// Repair grab orders; grabbing one in its detail screen reloads the list without it.
		a.findViewById(R.id.btnRepair).performClick();
		waitRows(a, "WX26121003 WX26121004");
		assertEquals("维修单", ((TextView) row(a, 0).findViewById(R.id.txtOrderType)).getText().toString());
		Intent detail = tap(a, 0);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("ORD-1003", detail.getStringExtra("OrderID"));
		OrderDetailActivity detailScreen = open(OrderDetailActivity.class, detail);
		waitFor(() -> text(detailScreen, R.id.txtOrderId).equals("WX26121003"));
		detailScreen.findViewById(R.id.btnGrab).performClick();
		// Grabbing moves the order to ListType 1 on the server; the list then refreshes only after
		// the detail's result code is handed back.
		waitFor(() -> server.orderById(1003).ListType == 1);
		waitFor(() -> !detailScreen.findViewById(R.id.btnGrab).isEnabled());
		shadowOf(a).receiveResult(detail, shadowOf(detailScreen).getResultCode(), null);
		waitRows(a, "WX26121004");
		// Grab falls from 4 to 3 and repair from 2 to 1, since the grabbed order left the grab
		// list.
		assertEquals("抢单(3) 维修(1)", text(a, R.id.btnGrab) + " " + text(a, R.id.btnRepair));

		// The processing list keeps the repair type and shows the appointment.
		a.findViewById(R.id.btnProcessing).performClick();
		// The processing tab keeps the repair filter, so only WX rows show.
		waitRows(a, "WX26121020 WX26121021 WX26121022 WX26121023 WX26121024");
		assertEquals("安装(11) 维修(5)", text(a, R.id.btnInstall) + " " + text(a, R.id.btnRepair));
		assertEquals("2026-12-18 10:00", ((TextView) row(a, 0).findViewById(R.id.txtBespeakOn)).getText().toString());

		// Finished install orders: a cancelled one says so, a row opens the finished detail.
		a.findViewById(R.id.btnFinsh).performClick();
		waitRows(a, "WX26111027 WX26111028");
		a.findViewById(R.id.btnInstall).performClick();
		// The finished tab first shows repair rows, and the install button switches the type
		// filter.
		waitRows(a, "AZ26111025 AZ26111026");
		assertEquals("已取消服务", ((TextView) row(a, 1).findViewById(R.id.txtTime)).getText().toString());
		detail = tap(a, 1);
		assertEquals(OrderFinishDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("ORD-1026", detail.getStringExtra("OrderID"));

		// Search by phone, and a key that matches nothing.
		assertEquals("请输入工单号、客户姓名、客户电话", search(a, "13911110010"));
		// The search narrows the finished install list to the one order with that phone, and the
		// tab counts follow the search.
		waitRows(a, "AZ26111026");
		assertEquals("已完成(1) 安装(1) 维修(0)", text(a, R.id.btnFinsh) + " " + text(a, R.id.btnInstall) + " "
				+ text(a, R.id.btnRepair));
		search(a, "无此客户");
		// The finished tab's label loses its count when nothing matches, so the test waits on the
		// repair label instead.
		waitFor(() -> text(a, R.id.btnRepair).equals("维修(0)"));
		assertEquals("", rows(a));
		assertEquals("已完成 安装(0)", text(a, R.id.btnFinsh) + " " + text(a, R.id.btnInstall));
	}

	@Test
	public void processingListPagesAndReloadsFromPageOneAfterAChange() throws Exception {
		logIn();
		final OrderMangementActivity a = open(OrderMangementActivity.class, new Intent());
		waitRows(a, "AZ26121001 AZ26121002");
		// 安装 tapped while the first load is under way loads nothing more (the server answers after the tap)
		synchronized (server) {
			a.findViewById(R.id.btnProcessing).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			a.findViewById(R.id.btnInstall).performClick();
		}
		// The first page holds ten orders; the eleventh, AZ26121019, arrives only when the list is
		// pulled up from its bottom.
		String page1 = "AZ26121009 AZ26121010 AZ26121011 AZ26121012 AZ26121013 AZ26121014 AZ26121015 AZ26121016 AZ26121017 AZ26121018";
		waitRows(a, page1);
		assertEquals(1, server.calls("Order/GetOrders").stream().filter(c -> "2".equals(c.query.get("orderListType"))).count());

		scrollTo(a, false);
		// A negative drag pulls up from the bottom, which asks for the next page.
		drag(a.findViewById(R.id.refreshListView), -600);
		waitRows(a, page1 + " AZ26121019");
		scrollTo(a, true);
		synchronized (server) {
			// A positive drag from the top reloads page one, and the server is held so the emptied
			// list can be checked.
			drag(a.findViewById(R.id.refreshListView), 600);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			// while the reload is under way the list shows none of the old rows
			assertNull(list(a).findViewById(R.id.txtOrderID));
		}
		waitRows(a, page1);
		scrollTo(a, false);
		drag(a.findViewById(R.id.refreshListView), -600);
		waitRows(a, page1 + " AZ26121019");

		// The detail of the first order reports a change (the order was finished meanwhile).
		Intent detail = tap(a, 0);
		// The order is moved to ListType 3 before the result arrives, so the reload no longer
		// returns it.
		server.orderById(1009).ListType = 3;
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, null);
		// substring(11) drops "AZ26121009 ", ten characters plus the space, from the first page.
		waitRows(a, page1.substring(11) + " AZ26121019");
		assertEquals("处理中(15)", text(a, R.id.btnProcessing));
		// Position 1 is the first order after the header, so the reload brought the list back to
		// its top.
		assertEquals(1, list(a).getFirstVisiblePosition());
	}

	@Test
	public void afterCareListsSearchAndVisitByDialling() throws Exception {
		logIn();
		final AfterCareActivity a = open(AfterCareActivity.class, new Intent());
		waitRows(a, "AZ26101029 AZ26101030");
		// The finished tab's count arrives separately, so it is waited for before the other labels
		// are read.
		waitFor(() -> text(a, R.id.btnFinished).equals("已完成(4)"));
		assertEquals("未完成(4) 安装(2) 维修(2)", text(a, R.id.btnUnfinished) + " " + text(a, R.id.btnInstall) + " "
				+ text(a, R.id.btnRepair));

		// Dialling the customer in the read-only detail records the visit; the list reloads on return.
		Intent detail = tap(a, 0);
		assertEquals(OrderFinishDetailActivity.class.getName(), detail.getComponent().getClassName());
		OrderFinishDetailActivity detailScreen = open(OrderFinishDetailActivity.class, detail);
		// The phone text fills in only once the detail request has been answered.
		waitFor(() -> ((TextView) detailScreen.findViewById(R.id.txtPhone)).getText().length() > 0);
		assertTrue(server.calls("Order/GetOrderDetail").get(0).https);
		detailScreen.findViewById(R.id.btnPhone).performClick();
		assertEquals("tel:13911110001", shadowOf(app).getNextStartedActivity().getDataString());
		// Dialling records the visit, which moves the order to ListType 5 on the server and sets
		// RESULT_OK on the detail screen.
		waitFor(() -> server.orderById(1029).ListType == 5 && shadowOf(detailScreen).getResultCode() == Activity.RESULT_OK);
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, null);
		waitRows(a, "AZ26101030");
		assertEquals("未完成(3)", text(a, R.id.btnUnfinished));

		// Finished after-care orders: dialling there records no visit (counted at the end).
		a.findViewById(R.id.btnFinished).performClick();
		// The finished after-care list holds three orders, including the one visited above.
		waitRows(a, "AZ26101029 AZ15081033 AZ26091034");
		final OrderFinishDetailActivity finished = open(OrderFinishDetailActivity.class, tap(a, 1));
		waitFor(() -> ((TextView) finished.findViewById(R.id.txtPhone)).getText().length() > 0);
		finished.findViewById(R.id.btnPhone).performClick();
		assertEquals("tel:13911110005", shadowOf(app).getNextStartedActivity().getDataString());

		// Search: a phone of a repair order, and a key that matches nothing.
		search(a, "13911110007");
		waitFor(() -> text(a, R.id.btnFinished).equals("已完成(1)"));
		assertEquals("安装(0) 维修(1)", text(a, R.id.btnInstall) + " " + text(a, R.id.btnRepair));
		assertEquals("", rows(a));
		a.findViewById(R.id.btnRepair).performClick();
		waitRows(a, "WX26091035");
		search(a, "无此客户");
		waitRows(a, "");
		waitFor(() -> text(a, R.id.btnFinished).equals("已完成"));
		assertEquals("安装(0) 维修(0)", text(a, R.id.btnInstall) + " " + text(a, R.id.btnRepair));
		// Only the unfinished-list dial sent a visit, so one SetVisit call proves the
		// finished-list dial recorded none.
		assertEquals(1, server.calls("Order/SetVisit").size());
	}
}
