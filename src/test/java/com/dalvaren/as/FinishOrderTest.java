/*
 * Robolectric tests for closing a service order. They cover the finish form for install and repair
 * orders, barcode and product lookups, drafts, submit checks, reading a MAC from an appliance, and
 * the read-only finished detail. The helpers walk the path a user takes: open an order's detail,
 * tap 完工 to get the finish screen's intent, then drive buttons, spinners and activity results
 * while idleFor moves the main looper's clock. settle and waitFor hold each step until the server
 * has answered, and the server's recorded calls and state are checked afterwards.
 */
package com.dalvaren.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvaren.as.activity.CaptureActivity;
import com.dalvaren.as.activity.LargeImageActivity;
import com.dalvaren.as.activity.service.order.BarcodeTakePhotoActivity;
import com.dalvaren.as.activity.service.order.FinishOrderActivity;
import com.dalvaren.as.activity.service.order.OrderDetailActivity;
import com.dalvaren.as.activity.service.order.OrderFinishDetailActivity;
import com.dalvaren.as.activity.service.order.ProductActivity;
import com.dalvaren.as.activity.service.order.TakePhotoActivity;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.model.db.CrashInfo;
import com.dalvaren.as.model.db.OrderImage;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.Data;
import server.MacDevice;

/** Jobs 23-27 and 30: the finish form, barcode, product, draft and submit, MAC, finished detail. */
public class FinishOrderTest extends JobTestSupport {


	/** Spinners report a choice when they lay out, as on a phone (Robolectric's shadow reports it twice). */
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinners() {
		// Clearing the property after each test keeps it from reaching later tests in the same
		// JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Opens a processing order's detail, taps 完工 and returns what it asks for: the finish screen. */
	private Intent toFinish(String guid, int orderType) throws Exception {
		// Logs in only when needed, so a second call within one test reuses the session.
		if (!app.getUserInfo().isLogin()) logIn();
		Intent i = new Intent(app, OrderDetailActivity.class).putExtra("OrderListType", 2)
				.putExtra("OrderType", orderType).putExtra("OrderID", guid);
		final OrderDetailActivity detail = open(OrderDetailActivity.class, i);
		// Waits for the order number so that 完工 is tapped on a loaded detail.
		waitFor(() -> !text(detail, R.id.txtOrderId).isEmpty());
		detail.findViewById(R.id.btnFinish).performClick();
		// The finish screen is started for a result, so its intent comes from that queue.
		return shadowOf(detail).getNextStartedActivityForResult().intent;
	}

	private FinishOrderActivity finish(String guid, int orderType) throws Exception {
		// setup brings the screen through creation up to resumed and visible before finishScreen
		// waits on it.
		return finishScreen(Robolectric.buildActivity(FinishOrderActivity.class, toFinish(guid, orderType)).setup());
	}

	/** Waits until the finish screen is filled. */
	private FinishOrderActivity finishScreen(ActivityController<FinishOrderActivity> screen) throws Exception {
		final FinishOrderActivity f = screen.get();
		idleFor(300);
		// Both buttons enabled and the order number filled mark the screen as loaded; the idle
		// time before and after lets posted layout and spinner work run.
		waitFor(() -> f.findViewById(R.id.btnFinish).isEnabled() && f.findViewById(R.id.btnMachineBarcode).isEnabled()
				&& !text(f, R.id.txtOrderID).isEmpty());
		idleFor(100);
		return f;
	}

	private void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits until no progress dialog shows: the request under way has been answered. */
	private void settle() throws Exception {
		waitFor(() -> {
			// Any progress dialog still showing means a request is still out.
			for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
			return true;
		});
		idleFor(100);
	}

	private void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		idleFor(100);
	}

	/** Scrolls to the last row and draws a finger up over the list, as a user pages on. */
	private void pullUp(PullToRefreshListView list) {
		// Selecting the second-last position puts the list at its end before the pull.
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 2);
		idleFor(100);
		drag(list, -600);
	}

	/** The colour in the middle of a picture, rounded to tell a solid photo from an icon. */
	private static int middle(Bitmap b) {
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Dividing each channel by 16 maps 0-255 onto 0-15, so red 200 and red 207 both become 12
		// and small JPEG changes don't matter.
		return Color.rgb(Color.red(c) / 16, Color.green(c) / 16, Color.blue(c) / 16);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the barcode button; the camera app hands back a picture of the code; waits for the lookup. */
	private void scan(FinishOrderActivity f, String code) throws Exception {
		registerMedia();
		f.findViewById(R.id.btnMachineBarcode).performClick();
		// The capture screen is opened for a result, and it in turn asks the camera for a picture.
		Intent toCapture = shadowOf(f).getNextStartedActivityForResult().intent;
		CaptureActivity capture = open(CaptureActivity.class, toCapture);
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Draws the code as a 600 by 200 Code 128 image, black bars on white, so the capture
		// screen decodes a real barcode.
		BitMatrix m = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 600, 200);
		Bitmap picture = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) picture.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		}
		// The JPEG is written where the camera intent's EXTRA_OUTPUT points, as a camera app would
		// write it.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, o);
		}
		// The camera's OK makes the capture screen read the picture, put the decoded code in its
		// result and finish.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(capture.isFinishing());
		ShadowActivity sc = shadowOf(capture);
		assertEquals(code, sc.getResultIntent().getStringExtra("BarCode"));
		// The call count taken before the result is handed on tells the new lookup apart from
		// earlier scans.
		int calls = server.calls("ashx/GetBarCode").size();
		shadowOf(f).receiveResult(toCapture, sc.getResultCode(), sc.getResultIntent());
		waitFor(() -> server.calls("ashx/GetBarCode").size() > calls);
		settle();
	}

	/** A photo the photo screens (TakePhotoActivity, BarcodeTakePhotoActivity) would have sent, stored on the server. */
	private void addPhoto(String guid, String title) {
		Data.Photo p = new Data.Photo();
		// 9000 plus the current count gives each added photo its own ID.
		p.ID = 9000 + server.state().Photos.size();
		p.DocGuid = guid;
		p.Title = title;
		p.CreatedOn = "2026-12-16 10:00:00";
		p.DocPath = "202612";
		p.Photo = p.ID + ".jpg";
		p.Latitude = 31.2601;
		p.Longitude = 121.4902;
		server.state().Photos.add(p);
	}

	private static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String alertText() {
		return shadowOf(alert()).getMessage().toString();
	}

	/** Taps 完工 and returns the dialog it shows. */
	private String finishRefused(FinishOrderActivity f) throws Exception {
		// Resetting first means alertText reads the dialog from this tap, not an older one.
		ShadowAlertDialog.reset();
		f.findViewById(R.id.btnFinish).performClick();
		settle();
		return alertText();
	}

	/** Goes to the photo screen from a dialog's "上传照片", lets it send a photo, and comes back. */
	private void sendPhotoFromDialog(FinishOrderActivity f, Class<?> screen, String title) throws Exception {
		// The positive button of the refusal dialog opens the photo screen for a result.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		Intent photos = shadowOf(f).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), photos.getComponent().getClassName());
		// The server gains the photo as if the screen had uploaded it before reporting OK.
		addPhoto("ORD-1009", title);
		// Returning OK makes the finish screen ask for the photo count again; the count taken
		// before tells that call apart.
		int n = server.calls("Order/GetPhotoCount1").size();
		shadowOf(f).receiveResult(photos, Activity.RESULT_OK, null);
		waitFor(() -> server.calls("Order/GetPhotoCount1").size() > n);
		settle();
	}

	@Test
	public void finishFormOpensFilled() throws Exception {
		FinishOrderActivity f = finish("ORD-1009", 0);
		assertEquals("AZ26121009", text(f, R.id.txtOrderID));
		assertEquals("60-90平米", ((Spinner) f.findViewById(R.id.spin_house_stype)).getItemAtPosition(2));
		// The materials tab hides the finish fields and shows the cost; the finish tab brings them
		// back.
		f.findViewById(R.id.btnMaterialsInfo).performClick();
		idleFor(100);
		assertFalse(f.findViewById(R.id.spin_house_stype).isShown());
		assertTrue(f.findViewById(R.id.txtRealCost).isShown());
		f.findViewById(R.id.btnFinishInfo).performClick();
		idleFor(100);
		assertTrue(f.findViewById(R.id.spin_house_stype).isShown());

		// A repair order, type 1, fills the product name and the fault list instead.
		f = finish("ORD-1020", 1);
		assertEquals("WX26121020", text(f, R.id.txtOrderID));
		assertEquals("燃气热水器 JSQ16-A1", text(f, R.id.editProductName));
		assertEquals("漏水", ((Spinner) f.findViewById(R.id.spin_fault_appearance)).getItemAtPosition(3).toString());
	}

	@Test
	public void installBarcodeFillsProductAndState() throws Exception {
		FinishOrderActivity f = finish("ORD-1009", 0);
		scan(f, "6901234500011");
		assertEquals("燃气热水器 JSQ20-A2", text(f, R.id.editProductName));
		assertEquals("2026-11-20", text(f, R.id.editBuyDate));
		assertEquals("验证正常", text(f, R.id.editState));
		assertEquals("无安装,有出库", text(f, R.id.editSituation));
		assertEquals(View.GONE, f.findViewById(R.id.row_buy_state).getVisibility());
		// Each row holds the code scanned, the state shown, and the install and stock situation;
		// every abnormal result also shows the buy-state row and warns that a document photo is
		// needed.
		String[][] cases = {{"6901234500028", "出库异常", "无安装,无出库"}, {"6901234500035", "系统异常(次数:2)", "有安装,有出库"},
				{"6901234500042", "系统及出库异常(次数:1)", "有安装,无出库"}};
		for (String[] c : cases) {
			scan(f, c[0]);
			assertEquals(c[1], text(f, R.id.editState));
			assertEquals(c[2], text(f, R.id.editSituation));
			assertEquals(View.VISIBLE, f.findViewById(R.id.row_buy_state).getVisibility());
			assertEquals("单据异常！务必上传资料照片才能操作完工。", ShadowToast.getTextOfLatestToast());
		}
		// A code the server doesn't know clears the product name and reports that there is no
		// product.
		scan(f, "6909999999999");
		assertEquals("没有产品信息", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(f, R.id.editProductName));
	}

	@Test
	public void repairBarcodeOrProductThenFaults() throws Exception {
		FinishOrderActivity f = finish("ORD-1022", 1);
		EditText code = (EditText) f.findViewById(R.id.editBarCode);
		code.setText("6902234500024");
		// the phone's keyboard: Enter sends the key where the field asks for no Enter action, else the field's action
		EditorInfo keyboard = new EditorInfo();
		// onCreateInputConnection fills the EditorInfo with the field's IME options, which decide
		// how Enter is sent.
		code.onCreateInputConnection(keyboard);
		if ((keyboard.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		else code.onEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
		// Entering the code asks GetConkOutType2 once, which fills product, buy date and warranty.
		waitFor(() -> server.calls("Order/GetConkOutType2").size() == 1);
		settle();
		assertEquals("燃气热水器 JSQ20-C1", text(f, R.id.editProductName));
		assertEquals("2018-05-01", text(f, R.id.editBuyDate));
		assertEquals("已过保修期", ((Spinner) f.findViewById(R.id.spin_protect)).getSelectedItem());
		Spinner faults = (Spinner) f.findViewById(R.id.spin_fault_appearance);
		assertEquals(4, faults.getCount());
		// Choosing a fault appearance asks GetOutCause2 for its causes.
		select(f, R.id.spin_fault_appearance, 2);
		waitFor(() -> server.calls("Order/GetOutCause2").size() == 1);
		settle();
		Spinner causes = (Spinner) f.findViewById(R.id.spin_fault_reason);
		assertEquals(3, causes.getCount());
		assertEquals("水压不足", causes.getItemAtPosition(1).toString());

		// The product button opens the picker for a result.
		f.findViewById(R.id.btnProduct).performClick();
		Intent toProducts = shadowOf(f).getNextStartedActivityForResult().intent;
		ProductActivity p = open(ProductActivity.class, toProducts);
		settle();
		assertEquals(3, ((Spinner) p.findViewById(R.id.spinProductType)).getCount());
		((EditText) p.findViewById(R.id.editTextKey)).setText("JSQ");
		((ViewGroup) p.findViewById(R.id.rightMenu)).getChildAt(0).performClick();
		// The tap on the first right-menu child searches for the typed key, and the list then
		// fills page by page.
		PullToRefreshListView list = (PullToRefreshListView) p.findViewById(R.id.refreshListView);
		ListView rows = list.getRefreshableView();
		// The adapter counts the header and footer rows as well, so the first page is ten products
		// plus those; the pull-up adds three more.
		waitFor(() -> rows.getAdapter().getCount() == 10 + rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		pullUp(list);
		waitFor(() -> rows.getAdapter().getCount() == 13 + rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		// Picking a row finishes the picker, and its result goes back to the finish screen as a
		// real return would.
		rows.performItemClick(null, 13, 13);
		assertTrue(p.isFinishing());
		shadowOf(f).receiveResult(toProducts, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		// A chosen product asks GetConkOutType2 again, clears the barcode and resets the warranty
		// to its prompt, while the four faults stay.
		waitFor(() -> server.calls("Order/GetConkOutType2").size() == 2);
		settle();
		assertEquals("燃气热水器 JSQ12-F1", text(f, R.id.editProductName));
		assertEquals("", text(f, R.id.editBarCode));
		assertEquals("请选择...", ((Spinner) f.findViewById(R.id.spin_protect)).getSelectedItem());
		assertEquals(4, faults.getCount());
	}

	@Test
	public void repairFormTurnedBeforeAndAfterTheScanKeepsItsDate() throws Exception {
		Intent i = toFinish("ORD-1022", 1);
		ActivityController<FinishOrderActivity> screen;
		// The screen is built and turned while this thread holds the server's monitor.
		synchronized (server) {
			screen = Robolectric.buildActivity(FinishOrderActivity.class, i).setup().recreate();
		}
		// Scans on the turned screen, then turns it again before saving.
		scan(finishScreen(screen), "6902234500024");
		FinishOrderActivity f = finishScreen(screen.recreate());
		assertEquals("燃气热水器 JSQ20-C1", text(f, R.id.editProductName));
		f.findViewById(R.id.btnSave).performClick();
		waitFor(() -> server.calls("Order/SaveRepairFinishInfo2").size() == 1);
		settle();
		// Only the first ten characters of the saved production date are compared.
		assertEquals("2018-01-20", server.order("ORD-1022").Finish.getAsJsonObject("RepairDetail").get("ProductionDate").getAsString().substring(0, 10));
	}

	@Test
	public void draftReopensFilled() throws Exception {
		ActivityController<FinishOrderActivity> screen = Robolectric.buildActivity(FinishOrderActivity.class, toFinish("ORD-1010", 0)).setup();
		scan(finishScreen(screen), "6901234500011");
		// turned before saving, the form keeps the scanned product's production date
		FinishOrderActivity f = finishScreen(screen.recreate());
		((EditText) f.findViewById(R.id.editShop)).setText("苏宁易购");
		((EditText) f.findViewById(R.id.editPrice)).setText("2999");
		select(f, R.id.spin_house_stype, 2);
		// Saving keeps the order in list type 2; finishing later moves it to 3.
		f.findViewById(R.id.btnSave).performClick();
		waitFor(() -> server.calls("Order/SaveInstallFinishInfo").size() == 1);
		settle();
		assertEquals("保存成功", alertText());
		assertEquals(2, server.order("ORD-1010").ListType);
		assertEquals("2026-08-01", server.order("ORD-1010").Finish.getAsJsonObject("InstallDetail").get("ProductionDate").getAsString().substring(0, 10));

		// Opening the order again loads the saved draft, including the results of the scan.
		f = finish("ORD-1010", 0);
		assertEquals("6901234500011", text(f, R.id.editBarCode));
		assertEquals("苏宁易购", text(f, R.id.editShop));
		assertEquals("2026-11-20", text(f, R.id.editBuyDate));
		assertEquals("60-90平米", ((Spinner) f.findViewById(R.id.spin_house_stype)).getSelectedItem());
		assertEquals("验证正常", text(f, R.id.editState));
	}

	@Test
	public void installSubmitChecksThenFinishes() throws Exception {
		FinishOrderActivity f = finish("ORD-1009", 0);
		scan(f, "6901234500028");
		((ViewGroup) f.findViewById(R.id.rightMenu)).getChildAt(0).performClick();
		// The first right-menu child is refused while the scan has left the document abnormal.
		assertEquals("单据异常，请先上传购买凭证照片", ShadowToast.getTextOfLatestToast());
		// An empty file registered as a local image for this order blocks finishing until the file
		// is gone.
		File local = new File(app.getCacheDir(), "local.jpg");
		assertTrue(local.createNewFile());
		OrderImage.saveImage("ORD-1009", OrderTypeEnum.Install, local.getPath(), "安装记录单");
		assertEquals("本地存在未上传的照片,请先上传照片后再进行完工", finishRefused(f));
		// Once the file is deleted that check passes, and the missing uploaded photos are reported
		// instead.
		assertTrue(local.delete());
		assertEquals("请先拍照,上传照片后再进行完工", finishRefused(f));
		sendPhotoFromDialog(f, TakePhotoActivity.class, "机身铭牌与产品条码");
		// A nameplate photo alone isn't enough after an abnormal scan; a purchase proof is asked
		// for.
		assertEquals("单据异常，请先上传购买凭证照片后重试", finishRefused(f));
		sendPhotoFromDialog(f, BarcodeTakePhotoActivity.class, "购机发票或单位盖章收据");
		// Choosing that materials are needed, with none added, refuses the finish.
		f.findViewById(R.id.radioNeed).performClick();
		assertEquals("请先添加物料，再确认完工", finishRefused(f));
		f.findViewById(R.id.radioNotNeed).performClick();
		// With photos and materials settled, the form's own fields are checked next, the shop
		// first.
		f.findViewById(R.id.btnFinish).performClick();
		assertEquals("请填写购买商场", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.editShop)).setText("国美电器");
		((EditText) f.findViewById(R.id.editBuyDate)).setText("2026-12-01");
		((EditText) f.findViewById(R.id.editPrice)).setText("3299");
		select(f, R.id.spin_house_stype, 1);
		select(f, R.id.spin_install_place, 1);
		f.findViewById(R.id.btnFinish).performClick();
		waitFor(() -> server.calls("Order/SaveInstallFinishInfo").size() == 1);
		settle();
		assertEquals("完工成功", alertText());
		// Confirming the success dialog closes the screen.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertTrue(f.isFinishing());
		assertEquals(3, server.order("ORD-1009").ListType);
		// The submitted install detail carries the state from the last scan.
		assertEquals("出库异常", server.order("ORD-1009").Finish.getAsJsonObject("InstallDetail").get("BarProving").getAsString());
	}

	@Test
	public void repairSubmitsWithMileage() throws Exception {
		// Two stored photos let the repair order pass its photo checks.
		addPhoto("ORD-1020", "近景");
		addPhoto("ORD-1020", "侧面");
		FinishOrderActivity f = finish("ORD-1020", 1);
		((EditText) f.findViewById(R.id.editBuyDate)).setText("2026-06-01");
		select(f, R.id.spin_protect, 1);
		select(f, R.id.spin_fault_appearance, 1);
		waitFor(() -> server.calls("Order/GetOutCause2").size() == 1);
		settle();
		select(f, R.id.spin_fault_reason, 1);
		// Answering yes to calculating brings a photo-location call and the remote mileage in the
		// saved detail.
		f.findViewById(R.id.radio_button_calculate_yes).performClick();
		f.findViewById(R.id.radioNotNeed).performClick();
		f.findViewById(R.id.btnFinish).performClick();
		waitFor(() -> server.calls("Order/SaveRepairFinishInfo2").size() == 1);
		settle();
		assertEquals(1, server.calls("Upload/GetPhotoLocation").size());
		assertEquals("完工成功", alertText());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertTrue(f.isFinishing());
		Data.Order o = server.order("ORD-1020");
		assertEquals(3, o.ListType);
		JsonObject d = o.Finish.getAsJsonObject("RepairDetail");
		assertEquals(3.66, d.get("RemoteMiles").getAsDouble(), 0.05);
		assertEquals("CA01", d.get("ConkOutCause").getAsString());
	}

	@Test
	public void macButtonReadsTheAppliance() throws Exception {
		// MacDevice answers on port 80.
		MacDevice device = MacDevice.start(80);
		try {
			FinishOrderActivity f = finish("ORD-1009", 0);
			f.findViewById(R.id.btnImageMac).performClick();
			// Its default answer ends up in the MAC field.
			waitFor(() -> text(f, R.id.editMac).equals(MacDevice.DEFAULT_ANSWER));
			// An answer of OK is shown as an error.
			device.setAnswer("OK");
			f.findViewById(R.id.btnImageMac).performClick();
			waitFor(() -> "出现错误".equals(ShadowToast.getTextOfLatestToast()));
			// With the device stopped the connection is refused, and the toast carries the
			// exception.
			device.stop();
			f.findViewById(R.id.btnImageMac).performClick();
			waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("出现错误:java.net.ConnectException"));

			// an appliance that answers nothing is given up after 20 s, also when the user has left the screen
			device = MacDevice.start(80);
			device.setAnswer("");
			ActivityController<FinishOrderActivity> screen = Robolectric.buildActivity(FinishOrderActivity.class, toFinish("ORD-1010", 0)).setup();
			finishScreen(screen).findViewById(R.id.btnImageMac).performClick();
			screen.pause().stop().destroy();
			// A real 20-second sleep, since that timeout runs on wall time, not on the looper's
			// clock.
			Thread.sleep(20000);
			waitFor(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
			// Giving up must not be recorded as a crash, even though the screen is gone.
			assertEquals(0, CrashInfo.all().size());
		} finally {
			device.stop();
		}
	}

	@Test
	public void finishedOrderDetailReadOnlyWithGallery() throws Exception {
		logIn();
		// List type 3 opens a finished order read-only.
		Intent i = new Intent(app, OrderFinishDetailActivity.class).putExtra("OrderListType", 3)
				.putExtra("OrderType", 0).putExtra("OrderID", "ORD-1025");
		OrderFinishDetailActivity d = open(OrderFinishDetailActivity.class, i);
		idleFor(300);
		// Both order-number fields and the formatted cost mark the detail as loaded.
		waitFor(() -> !text(d, R.id.txtOrderID).isEmpty() && !text(d, R.id.txtOrderId).isEmpty()
				&& text(d, R.id.txtRealCost).equals("实收金额：50.00"));
		settle();
		assertEquals("AZ26111025", text(d, R.id.txtOrderId));
		d.findViewById(R.id.btnFinishInfo).performClick();
		assertEquals("国美电器浦东店", text(d, R.id.editShop));
		// Fields are disabled and the barcode button is hidden.
		assertFalse(d.findViewById(R.id.editShop).isEnabled());
		assertEquals(View.GONE, d.findViewById(R.id.btnMachineBarcode).getVisibility());
		assertEquals("90-120平米", ((Spinner) d.findViewById(R.id.spin_house_stype)).getSelectedItem());
		d.findViewById(R.id.btnMaterialsInfo).performClick();
		// The materials tab is page 2 of the pager.
		assertEquals(2, ((ViewPager) d.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals("进水软管", text(d, R.id.txtName));
		((ViewGroup) d.findViewById(R.id.rightMenu)).getChildAt(0).performClick();
		// turned, the gallery is made again and still shows the photo
		LargeImageActivity g = Robolectric.buildActivity(LargeImageActivity.class, shadowOf(d).getNextStartedActivity()).setup().recreate().get();
		assertEquals("安装记录单", text(g, R.id.txtActionBarTitle));
		ImageView image = (ImageView) g.findViewById(R.id.imageView);
		// The served file and the shown picture are compared by their rounded middle colour, which
		// tells the real photo from an icon.
		byte[] file = server.file("UpLoadFiles/Iphoto/202611/AZ26111025_2004.jpg");
		int served = middle(BitmapFactory.decodeByteArray(file, 0, file.length));
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && middle(((BitmapDrawable) image.getDrawable()).getBitmap()) == served);

		// The intent is reused for a repair order; its fault reason is set only after the causes
		// load, hence the wait on position 1.
		i.putExtra("OrderType", 1).putExtra("OrderID", "ORD-1027");
		OrderFinishDetailActivity r = open(OrderFinishDetailActivity.class, i);
		idleFor(300);
		waitFor(() -> ((Spinner) r.findViewById(R.id.spin_fault_reason)).getSelectedItemPosition() == 1);
		assertEquals("不点火", ((Spinner) r.findViewById(R.id.spin_fault_appearance)).getSelectedItem().toString());
		assertEquals("保修期内", ((Spinner) r.findViewById(R.id.spin_protect)).getSelectedItem());
		// The barcode field is locked too.
		assertFalse(r.findViewById(R.id.editBarCode).isEnabled());
	}
}
