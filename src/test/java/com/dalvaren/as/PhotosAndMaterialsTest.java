/*
 * Robolectric tests for the finish screen's photo and materials flows. Each opens
 * FinishOrderActivity with an order's extras, follows the screen it starts for a result, opens
 * that screen itself, acts in it, and hands its result code back with receiveResult. The photo
 * tests answer the camera intent by writing a JPEG to the path it names, then check what the test
 * server received: titles, position, size. They also check that the local OrderImage rows are gone
 * afterwards. The materials tests drive AddMaterialsActivity's filter, sort, tick and quantity
 * checks, then check the saved parts and the finish screen's reloaded list and sums. Dialogs are
 * found by their message among the shown dialogs, and synchronized(server) blocks hold replies
 * back so a test can assert what a screen shows while it waits.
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
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvaren.as.activity.service.order.AddMaterialsActivity;
import com.dalvaren.as.activity.service.order.BarcodeTakePhotoActivity;
import com.dalvaren.as.activity.service.order.FinishOrderActivity;
import com.dalvaren.as.activity.service.order.TakePhotoActivity;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.model.db.OrderImage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Data;

/** Jobs 28 (order photos) and 29 (materials), from the finish screen. */
public class PhotosAndMaterialsTest extends JobTestSupport {


	/** The phone's GPS fix, which the location stand-in hands to App once a user is logged in. */
	private void logInAt(double lat, double lon) throws Exception {
		registerMedia();
		// The fix is simulated before logIn, so it is already in place by the time the login
		// completes.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix is stamped with the current time.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		logIn();
	}

	private FinishOrderActivity finishScreen(String guid, int type, int id) throws Exception {
		// The tests pass OrderType 0 for an install order and 1 for a repair order, with the
		// order's guid as OrderID and its number as ID.
		Intent i = new Intent(app, FinishOrderActivity.class).putExtra("OrderListType", 2).putExtra("OrderType", type)
				.putExtra("OrderID", guid).putExtra("ID", id);
		final FinishOrderActivity f = open(FinishOrderActivity.class, i);
		// The finish button turns enabled and the order number fills in once the order has loaded;
		// later() then runs the screen's delayed work.
		waitFor(() -> f.findViewById(R.id.btnFinish).isEnabled() && text(f, R.id.txtOrderID).length() > 0);
		later();
		return f;
	}

	/** Runs what is posted for later (the screens' 200 ms delays, pull-to-refresh scrolling). */
	private void later() throws Exception {
		// 500 ms is past the screens' 200 ms delays, so everything they post runs before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View rightButton(Activity a) {
		// The right button is the first child of rightMenu in the action bar's custom view; the
		// tests use it to upload, to save and to open the photo screen.
		return ((LinearLayout) ((AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(R.id.rightMenu)).getChildAt(0);
	}

	private static AlertDialog dialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly;
			// String.valueOf turns a null message into "null", which matches no message the tests
			// ask for.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return (AlertDialog) d;
		}
		return null;
	}

	/** True once the slot shows a 4:3 photo rather than one of the square icons. */
	private static boolean showsPhoto(Activity a, int id) {
		Drawable d = ((ImageButton) a.findViewById(id)).getDrawable();
		if (!(d instanceof BitmapDrawable)) return false;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// A 640x480 photo passes, since 640 * 3 = 1920 = 480 * 4, while a square icon with equal
		// sides fails.
		return b.getWidth() * 3 == b.getHeight() * 4;
	}

	/** Taps a slot; the camera app writes a 1600x1200 picture to the file it was given and returns. */
	private void shoot(Activity a, int slot, final String guid, final OrderTypeEnum type) throws Exception {
		// The count before the shot lets the final wait detect the new OrderImage row the screen
		// stores.
		final int before = OrderImage.count(guid, type);
		a.findViewById(slot).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		// The red part grows with the photos already taken, 0, 40, 80 for the first three, so each
		// picture differs from the last.
		new Canvas(picture).drawColor(Color.rgb(40 * before, 120, 200));
		// The picture goes to the path of the EXTRA_OUTPUT Uri the screen put in the camera
		// intent, as a camera app would write it.
		FileOutputStream os = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		// The result carries no data, so the screen has to read the file it named itself.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(() -> OrderImage.count(guid, type) > before);
	}

	/** Uploads, taps 确定 on "照片上传成功" and hands the result to the finish screen. */
	private void upload(Activity photos, Activity finish, Intent opened) throws Exception {
		rightButton(photos).performClick();
		waitFor(() -> dialog("照片上传成功") != null);
		dialog("照片上传成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertTrue(photos.isFinishing());
		// The photo count requests are counted before the result is handed back, so the wait below
		// can tell when the finish screen has asked again.
		final int counted = server.calls("Order/GetPhotoCount1").size();
		shadowOf(finish).receiveResult(opened, shadowOf(photos).getResultCode(), null);
		// The finish screen counts as settled once it has made a new count request and its
		// progress dialog is gone.
		waitFor(() -> server.calls("Order/GetPhotoCount1").size() > counted && !busy(finish));
	}

	/** True while the screen's progress dialog shows (a request is under way). */
	private static boolean busy(Activity a) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// the screen's own dialog: its context wraps the screen (getOwnerActivity() is null for it)
			if (d instanceof ProgressDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == a) return true;
		}
		return false;
	}

	@Test
	public void repairPhotosAreKeptUntilUploadedWithThePosition() throws Exception {
		logInAt(31.2304, 121.4737);
		final FinishOrderActivity finish = finishScreen("ORD-1020", 1, 1020);
		rightButton(finish).performClick();
		Intent toPhotos = shadowOf(finish).getNextStartedActivityForResult().intent;
		final TakePhotoActivity photos = open(TakePhotoActivity.class, toPhotos);
		// The far slot already shows a photo the server holds, before anything is shot.
		waitFor(() -> rightButton(photos).getVisibility() == View.VISIBLE && showsPhoto(photos, R.id.btnFar));
		assertEquals(View.VISIBLE, photos.findViewById(R.id.btnAccessories).getVisibility());
		rightButton(photos).performClick();
		// Upload is refused while the near photo is missing, and the toast names that photo.
		assertEquals("请拍摄近景（产品正面）照片", ShadowToast.getTextOfLatestToast());

		shoot(photos, R.id.btnNear, "ORD-1020", OrderTypeEnum.Repair);
		shoot(photos, R.id.btnSide, "ORD-1020", OrderTypeEnum.Repair);
		shoot(photos, R.id.btnWarranty, "ORD-1020", OrderTypeEnum.Repair);
		// Closing the photo screen without uploading leaves the three shots stored locally as
		// OrderImage rows.
		photos.finish();

		// back on the finish screen the unsent photos stop it; its button opens the photo screen again
		finish.findViewById(R.id.btnFinish).performClick();
		// The finish screen refuses to finish while local photos are unsent, and the dialog's
		// positive button starts the photo screen again.
		dialog("本地存在未上传的照片,请先上传照片后再进行完工").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		toPhotos = shadowOf(finish).getNextStartedActivityForResult().intent;
		final TakePhotoActivity again = open(TakePhotoActivity.class, toPhotos);
		// The reopened screen shows the three stored shots, read back from the local store.
		waitFor(() -> rightButton(again).getVisibility() == View.VISIBLE && showsPhoto(again, R.id.btnNear)
				&& showsPhoto(again, R.id.btnSide) && showsPhoto(again, R.id.btnWarranty));
		upload(again, finish, toPhotos);

		List<String> titles = new ArrayList<>();
		for (Data.Photo p : server.uploadedPhotos("ORD-1020")) {
			titles.add(p.Title);
			// The far photo came from the server, not from the camera, so its position and size
			// are not checked.
			if (p.Title.equals("远景")) continue;
			assertEquals(31.2304, p.Latitude, 1e-9);
			assertEquals(121.4737, p.Longitude, 1e-9);
			byte[] jpeg = server.file("UpLoadFiles/Mphoto/" + p.DocPath + "/" + p.Photo);
			Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			// The 1600x1200 shot arrives as 640x480, scaled down but still 4:3.
			assertEquals(640, sent.getWidth());
			assertEquals(480, sent.getHeight());
		}
		assertEquals(Arrays.asList("远景", "近景", "侧面", "保修凭证"), titles);
		// After the upload, no local rows are left for the order.
		assertEquals(0, OrderImage.count("ORD-1020", OrderTypeEnum.Repair));
	}

	@Test
	public void installVoucherPhotoOpensTheFourPhotoSlots() throws Exception {
		logInAt(31.2304, 121.4737);
		final FinishOrderActivity finish = finishScreen("ORD-1009", 0, 1009);
		finish.findViewById(R.id.btnMachineBarcode).performClick();
		shadowOf(finish).receiveResult(shadowOf(finish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("BarCode", "6901234500035"));
		// Scanning the machine barcode shows the purchase-state row, whose button opens the
		// voucher photo screen.
		waitFor(() -> finish.findViewById(R.id.row_buy_state).getVisibility() == View.VISIBLE);
		finish.findViewById(R.id.btnBarcodeState).performClick();
		Intent toVoucher = shadowOf(finish).getNextStartedActivityForResult().intent;
		final BarcodeTakePhotoActivity voucher = open(BarcodeTakePhotoActivity.class, toVoucher);
		waitFor(() -> rightButton(voucher).getVisibility() == View.VISIBLE);
		rightButton(voucher).performClick();
		// The voucher screen refuses to upload until its photo has been taken.
		assertEquals("购机发票或单位盖章收据，必须上传！", ShadowToast.getTextOfLatestToast());
		shoot(voucher, R.id.btnOffline, "ORD-1009", OrderTypeEnum.Install);
		upload(voucher, finish, toVoucher);

		// the voucher now counts: the camera button opens the install photo slots, the server's three shown
		rightButton(finish).performClick();
		Intent toPhotos = shadowOf(finish).getNextStartedActivityForResult().intent;
		final TakePhotoActivity photos = open(TakePhotoActivity.class, toPhotos);
		waitFor(() -> rightButton(photos).getVisibility() == View.VISIBLE && showsPhoto(photos, R.id.btnFar)
				&& showsPhoto(photos, R.id.btnNear) && showsPhoto(photos, R.id.btnOption));
		assertEquals("安装记录表", text(photos, R.id.txtFar));
		// Install orders hide the warranty slot that repair orders show.
		assertEquals(View.GONE, photos.findViewById(R.id.btnWarranty).getVisibility());
		rightButton(photos).performClick();
		assertEquals("请拍摄机身铭牌与产品条码照片", ShadowToast.getTextOfLatestToast());
		shoot(photos, R.id.btnSide, "ORD-1009", OrderTypeEnum.Install);
		upload(photos, finish, toPhotos);

		List<String> titles = new ArrayList<>();
		for (Data.Photo p : server.uploadedPhotos("ORD-1009")) titles.add(p.Title);
		// The server holds the voucher photo and the new nameplate shot alongside the two install
		// photos it had.
		assertEquals(Arrays.asList("安装记录单", "产品安装远景", "购机发票或单位盖章收据", "机身铭牌与产品条码"), titles);
		assertEquals(0, OrderImage.count("ORD-1009", OrderTypeEnum.Install));
	}

	private static List<String> names(ListView ls) {
		List<String> list = new ArrayList<>();
		// Only rows that are laid out count, which is why the materials tests run with a tall
		// screen and wait until every row has a child view.
		for (int i = 0; i < ls.getChildCount(); i++) {
			TextView name = (TextView) ls.getChildAt(i).findViewById(R.id.txtName);
			// Children without a txtName view are skipped, so any other view in the list is
			// ignored.
			if (name != null) list.add(name.getText().toString());
		}
		return list;
	}

	/** The row now showing that part (the materials screen's list has no header rows). */
	private static View row(ListView ls, String name) {
		// A name not on screen gives index -1, getChildAt returns null for it, and the next call
		// on the row fails the test.
		return ls.getChildAt(names(ls).indexOf(name));
	}

	private static void tick(ListView ls, String name) {
		row(ls, name).findViewById(R.id.chkSelected).performClick();
	}

	private static EditText field(ListView ls, String name, int id) {
		return (EditText) row(ls, name).findViewById(id);
	}

	/** Opens the materials screen from the finish screen's 添加物料 with 需要物料 chosen. */
	private AddMaterialsActivity addMaterials(FinishOrderActivity finish) throws Exception {
		// Choosing the need-materials option first is what the add button depends on.
		finish.findViewById(R.id.radioNeed).performClick();
		finish.findViewById(R.id.btnAddMaterials).performClick();
		final AddMaterialsActivity add = open(AddMaterialsActivity.class, shadowOf(finish).getNextStartedActivityForResult().intent);
		final ListView ls = (ListView) add.findViewById(R.id.lsMaterials);
		// Waiting until the child count equals the adapter count makes sure every part's row is
		// laid out before names() and row() are used.
		waitFor(() -> ls.getAdapter().getCount() > 0 && ls.getChildCount() == ls.getAdapter().getCount());
		return add;
	}

	/** Submits, taps 确定 on "保存成功" and hands the result to the finish screen. */
	private void submit(AddMaterialsActivity add, FinishOrderActivity finish) throws Exception {
		rightButton(add).performClick();
		waitFor(() -> dialog("保存成功") != null);
		dialog("保存成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertTrue(add.isFinishing());
		// The materials screen's own intent stands for the request the finish screen made, and its
		// result code is passed back to it.
		shadowOf(finish).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	private void pullDown(PullToRefreshListView list) throws Exception {
		// A positive drag pulls the list down past its header, and later() lets the scrolling and
		// the refresh start run.
		drag(list, 600);
		later();
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void repairPartsAreCappedSavedAndListed() throws Exception {
		logIn();
		final FinishOrderActivity finish = finishScreen("ORD-1020", 1, 1020);
		((Spinner) finish.findViewById(R.id.spin_protect)).setSelection(2);
		finish.findViewById(R.id.btnMaterialsInfo).performClick();
		AddMaterialsActivity add = addMaterials(finish);
		ListView ls = (ListView) add.findViewById(R.id.lsMaterials);
		Spinner fee = (Spinner) add.findViewById(R.id.spin_server_cost);
		// The service fee spinner has four entries, the last of them "80".
		assertEquals(4, fee.getAdapter().getCount());
		assertEquals("80", fee.getAdapter().getItem(3));

		((EditText) add.findViewById(R.id.editTextFilter)).setText("旋");
		waitFor(() -> true);
		// The filter matches a name fragment here and a part code below.
		assertEquals(Arrays.asList("旋钮"), names(ls));
		((EditText) add.findViewById(R.id.editTextFilter)).setText("m-2005");
		waitFor(() -> true);
		assertEquals(Arrays.asList("电磁阀"), names(ls));
		add.findViewById(R.id.btnClearFiter).performClick();
		add.findViewById(R.id.btnCode).performClick();
		// Pressing the code sort button a second time gives the order asserted below.
		add.findViewById(R.id.btnCode).performClick();
		waitFor(() -> true);
		assertEquals(Arrays.asList("电磁阀", "旋钮", "前面板", "水流量传感器", "点火针"), names(ls));
		add.findViewById(R.id.btnName).performClick();
		waitFor(() -> true);
		assertEquals(Arrays.asList("前面板", "旋钮", "水流量传感器", "点火针", "电磁阀"), names(ls));

		// 前面板 is an appearance part out of stock, now shown in the row first made for 点火针
		tick(ls, "前面板");
		assertEquals("【外观外壳件】库存数为 0 不能录入！", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) row(ls, "前面板").findViewById(R.id.chkSelected)).isChecked());
		tick(ls, "点火针");
		field(ls, "点火针", R.id.editNum).setText("9");
		// Typing 9 is capped at the maximum of 5, with a toast and the field reset to 5.
		assertEquals("数量最多为：5", ShadowToast.getTextOfLatestToast());
		assertEquals("5", field(ls, "点火针", R.id.editNum).getText().toString());
		tick(ls, "旋钮");
		field(ls, "旋钮", R.id.editNum).setText("3");
		// For an appearance part the cap is its stock, so 3 becomes 2.
		assertEquals("【外观外壳件】数量超过库存数！（库存数:2）", ShadowToast.getTextOfLatestToast());
		assertEquals("2", field(ls, "旋钮", R.id.editNum).getText().toString());
		fee.setSelection(1);
		waitFor(() -> true);
		// Five ignition pins and two knobs come to 180.00, and fee entry 1 adds 50, giving 230.00.
		assertEquals("230.00", text(add, R.id.txt_total_cost));
		((EditText) add.findViewById(R.id.edit_real_cost)).setText(".");
		rightButton(add).performClick();
		assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
		// "." is rejected as not a number, so no save request goes out.
		assertEquals(0, server.calls("Order/SavePartUsed3").size());
		((EditText) add.findViewById(R.id.edit_real_cost)).setText("200");
		submit(add, finish);

		Data.Order o = server.order("ORD-1020");
		assertEquals(2, o.UsedParts.size());
		assertEquals("MP01", o.UsedParts.get(0).PartGuid);
		assertEquals(5, o.UsedParts.get(0).QTY);
		assertEquals(2, o.UsedParts.get(1).QTY);
		// The chosen fee entry is saved as ServeCost 50, apart from the real cost the user typed.
		assertEquals(50f, o.ServeCost, 0);
		assertEquals(200f, o.RealCost, 0);

		// the materials tab, open all along, reloads with the saved rows
		final PullToRefreshListView list = (PullToRefreshListView) finish.findViewById(R.id.refreshListView);
		later();
		// The materials tab reloads after the save, so the test waits until it shows two rows and
		// has stopped refreshing.
		waitFor(() -> names(list.getRefreshableView()).size() == 2 && !list.isRefreshing());
		assertEquals(Arrays.asList("点火针", "旋钮"), names(list.getRefreshableView()));
		assertEquals("物料金额小计：180.00", text(finish, R.id.txtMaterialsPrice));
		assertEquals("上门服务费：50.00", text(finish, R.id.txtServeCost));
		assertEquals("费用合计：230.00", text(finish, R.id.txtTotal));
		assertEquals("实收金额：200.00", text(finish, R.id.txtRealCost));
		// Once parts are saved, the no-materials option is disabled.
		assertFalse(finish.findViewById(R.id.radioNotNeed).isEnabled());

		// two reloads that overlap, while the form is shown, list each part once
		finish.findViewById(R.id.btnFinishInfo).performClick();
		// Two results arrive while the server is held, so the two reloads they start overlap.
		synchronized (server) {
			shadowOf(finish).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
			shadowOf(finish).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
			later();
		}
		finish.findViewById(R.id.btnMaterialsInfo).performClick();
		// The test waits until the server has answered enough part lists to cover both overlapping
		// reloads.
		waitFor(() -> server.calls("Order/GetPartUsed").size() == 4);
		Thread.sleep(1000); // both answers reach the screen
		later();
		assertEquals(Arrays.asList("点火针", "旋钮"), names(list.getRefreshableView()));
		assertEquals("物料金额小计：180.00", text(finish, R.id.txtMaterialsPrice));

		// pulled down, the tab shows no old rows or sums while it asks the server again, then what it holds now
		o.RealCost = 210;
		synchronized (server) {
			pullDown(list);
			assertEquals(Arrays.asList(), names(list.getRefreshableView()));
			// While the server is held, the pulled tab has cleared both its rows and its sum.
			assertEquals("物料金额小计：0.00", text(finish, R.id.txtMaterialsPrice));
		}
		waitFor(() -> "实收金额：210.00".equals(text(finish, R.id.txtRealCost)) && !list.isRefreshing());

		// reopened, the saved rows keep their quantities, and submitting again keeps them
		int toasts = ShadowToast.shownToastCount();
		add = addMaterials(finish);
		ls = (ListView) add.findViewById(R.id.lsMaterials);
		// The reopened screen fills in the saved quantities for the ticked parts.
		assertEquals("5", field(ls, "点火针", R.id.editNum).getText().toString());
		assertEquals("2", field(ls, "旋钮", R.id.editNum).getText().toString());
		assertEquals(toasts, ShadowToast.shownToastCount());
		submit(add, finish);
		assertEquals(5, server.order("ORD-1020").UsedParts.get(0).QTY);
		assertEquals(2, server.order("ORD-1020").UsedParts.get(1).QTY);
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void installPartPricesAreEditable() throws Exception {
		logIn();
		final FinishOrderActivity finish = finishScreen("ORD-1009", 0, 1009);
		finish.findViewById(R.id.btnMachineBarcode).performClick();
		shadowOf(finish).receiveResult(shadowOf(finish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("BarCode", "6901234500011"));
		waitFor(() -> text(finish, R.id.editProductName).length() > 0);
		finish.findViewById(R.id.btnMaterialsInfo).performClick();
		AddMaterialsActivity add = addMaterials(finish);
		ListView ls = (ListView) add.findViewById(R.id.lsMaterials);
		// The fee spinner is disabled for install orders.
		assertFalse(add.findViewById(R.id.spin_server_cost).isEnabled());
		assertEquals(4, ls.getAdapter().getCount());

		tick(ls, "进水软管");
		// A ticked install part shows its price, here 25.0, and the price can be edited.
		assertEquals("25.0", field(ls, "进水软管", R.id.editPrice).getText().toString());
		field(ls, "进水软管", R.id.editPrice).setText("0");
		rightButton(add).performClick();
		// A price of 0 is refused with the empty-price message and nothing is saved.
		assertEquals("配件单价不能为空", ShadowToast.getTextOfLatestToast());
		field(ls, "进水软管", R.id.editPrice).setText("28");
		field(ls, "进水软管", R.id.editNum).setText("2");
		tick(ls, "角阀");
		// Two hoses at 28 plus one valve at 18 come to 74.00.
		assertEquals("74.00", text(add, R.id.txt_total_cost));
		submit(add, finish);

		Data.Order o = server.order("ORD-1009");
		assertEquals(28f, o.UsedParts.get(0).Price, 0);
		assertEquals(2, o.UsedParts.get(0).QTY);
		assertEquals(18f, o.UsedParts.get(1).Price, 0);
		later();
		waitFor(() -> "物料金额小计：74.00".equals(text(finish, R.id.txtMaterialsPrice)));
		assertEquals(Arrays.asList("进水软管", "角阀"), names(((PullToRefreshListView) finish.findViewById(R.id.refreshListView)).getRefreshableView()));
		// Install orders add no service fee, so the total equals the materials sum of 74.00.
		assertEquals("费用合计：74.00", text(finish, R.id.txtTotal));
		PullToRefreshListView list = (PullToRefreshListView) finish.findViewById(R.id.refreshListView);
		synchronized (server) {
			pullDown(list);
			// Pulled down while the server is held, the tab shows no rows until the reload
			// answers.
			assertEquals(Arrays.asList(), names(list.getRefreshableView()));
		}
		waitFor(() -> !list.isRefreshing());
	}
}
