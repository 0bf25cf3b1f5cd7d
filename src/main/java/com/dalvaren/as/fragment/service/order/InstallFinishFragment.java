/*
 * Drives the form for finishing an install service order: it loads order, product and dictionary
 * data from the server (or restores them after recreation), shows them in the controls, and sends
 * them back either as a draft save or as a final completion. All paths share one
 * installFinishOrderDetailResult model: getValue copies the controls into it, checkValue validates
 * it, and saveData or submit serialize it with Gson. A scanned barcode triggers a product lookup
 * that fills the product fields and a verification status. Final completion can first compute a
 * driving distance between the area coordinates and the photo coordinates with the Baidu route
 * search, whose callback then calls submit. A MAC code is read from a raw socket on a background
 * thread.
 */
package com.dalvaren.as.fragment.service.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvaren.as.App;
import com.dalvaren.as.Config;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.CaptureActivity;
import com.dalvaren.as.activity.service.order.BarcodeTakePhotoActivity;
import com.dalvaren.as.activity.service.order.FinishOrderActivity;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.base.BaseFragment;
import com.dalvaren.as.enumerate.OrderListTypeEnum;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.fragment.DateTimePickerFragment;
import com.dalvaren.as.model.DicItemInfo;
import com.dalvaren.as.model.InstallFinishOrderDetail;
import com.dalvaren.as.model.InstallFinishOrderDetailApp;
import com.dalvaren.as.model.InstallFinishOrderDetailResult;
import com.dalvaren.as.model.MessageResult;
import com.dalvaren.as.model.OrganizationLatLng;
import com.dalvaren.as.model.ProductInfo;
import com.dalvaren.as.model.db.OrderImageLocation;
import com.dalvaren.as.utils.ToastUtil;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements the date picker callback so the buy-date picker can write into editBuyDate through
 * onDateSelected. Public methods such as saveData, submitData, changeProduct, calculateChecked and
 * getVsibility are the entry points for the hosting screen.
 */
public class InstallFinishFragment extends BaseFragment implements
		DateTimePickerFragment.DateIimerPickerInterface {

	// 订单类型
	public final static String P_ORDER_TYPE = "OrderType";
	/**
	 * Argument keys read in onCreateView; a missing P_EDITABLE means editable, and a missing P_ID
	 * gives 0.
	 */
	public final static String P_ORDER_LIST_TYPE = "OrderListType";
	public final static String P_ORDER_ID = "OrderID";
	public final static String P_ID = "ID";
	public final static String P_EDITABLE = "Editable";

	// 界面控件
	OrderListTypeEnum orderListType;
	OrderTypeEnum orderType;
	/**
	 * Sent as orderID or docGuid in every request, and used with orderType to find a locally
	 * stored photo location.
	 */
	String orderID;
	/**
	 * Only passed on to the photo activity in takePhoto.
	 */
	int ID;
	TextView txtOrderID;
	/**
	 * Holds two fixed entries whose positions 0 and 1 are mapped to the server type strings in
	 * both bindControl and getValue, so the adapter order must stay in step with those two
	 * methods.
	 */
	Spinner spin_finish_type;
	EditText editRemark02;
	EditText editShop;
	EditText editBuyDate;
	EditText editPrice;
	EditText editBarCode;
	EditText editProductName;
	ImageButton btnMachineBarcode;
	/**
	 * Visible only while the replacement-install radio button is checked, as set by the radio
	 * group listener.
	 */
	TableRow row_old_machine_brand;

	EditText editFeedback;
	/**
	 * Hidden in read-only mode; its yes button decides whether submitData computes a driving
	 * distance before submitting.
	 */
	TableRow row_calculate;
	RadioButton radio_button_calculate_yes;
	RadioButton radio_button_calculate_no;
	RadioButton radio_button_new_install;
	RadioButton radio_button_repace_install;
	RadioGroup radio_group_install_type;
	Spinner spin_old_machine_brand;

	/**
	 * These two spinners and spin_old_machine_brand are filled from server dictionaries with a
	 * prompt at index 0; getValue reads index 0 back as an empty string.
	 */
	Spinner spin_house_stype;
	Spinner spin_install_place;

	// 条码验证状态
	TableRow row_buy_state;
	/**
	 * Verification status text, set by the barcode lookup and round-tripped through BarProving;
	 * its value also decides whether row_buy_state is shown.
	 */
	EditText editState;
	/**
	 * Verification situation text, stored as BarProving2.
	 */
	EditText editSituation;
	/**
	 * Opens photo capture through takePhoto.
	 */
	ImageButton btnBarcodeState;

	// MAC编码
	TableRow row_buy_mac;
	/**
	 * Filled on the UI thread by getSocketMac once a reply containing "MAC" arrives.
	 */
	EditText editMac;
	ImageButton btnImageMac;

	// 编辑属性
	boolean editable;

	// 数据
	InstallFinishOrderDetailResult installFinishOrderDetailResult = null;
	/**
	 * Product fields come from the loaded detail, from saved state, or from a barcode lookup;
	 * getValue copies them into the detail. A failed lookup resets them to empty strings.
	 */
	String productID = "";
	public String productType = "";
	public String productMold = "";

	// 当前照片坐标
	double currentLatitude;
	/**
	 * Photo coordinates, from the local OrderImageLocation record or from the server. They are the
	 * route end point in calculate and are written into the detail by submit; they stay 0 when no
	 * source has set them.
	 */
	double currentLongitude;

	/**
	 * Returns null when the barcode field is empty or productID is null, empty or equal to the
	 * hard-coded GUID string, so checkValue can demand a fresh scan; otherwise returns productID
	 * unchanged.
	 */
	public String getProductID() {
		if (this.getBarCode().length() == 0 || productID == null
				|| productID.equals("")
				|| productID.equals("00000000-0000-0000-0000-000000000000")) {
			return null;
		}

		return productID;

	}

	/**
	 * Returns the fixed date string when the field is blank or whitespace, otherwise the untrimmed
	 * field text.
	 */
	public String getBuyDate() {
		return editBuyDate.getText().toString().trim().length() == 0 ? "0001-01-01"
				: editBuyDate.getText().toString();
	}

	/**
	 * Null means unknown. getValue replaces null with the fixed date before sending, and
	 * onSaveInstanceState stores null as an empty string.
	 */
	DateTime productionDate = null;

	/**
	 * Mirrors getBuyDate: the fixed date string when unset, otherwise the raw date text.
	 */
	public String getProductDate() {
		return productionDate == null ? "0001-01-01" : productionDate
				.getRawDateString();
	}

	/**
	 * Counts from the last barcode lookup; together they choose the verification status and
	 * situation texts in onActivityResult.
	 */
	int RepBarCount;
	int BarSellCount;

	/**
	 * Returns the untrimmed text, so a field holding only spaces still passes the length check in
	 * getProductID.
	 */
	public String getBarCode() {
		return editBarCode.getText().toString();
	}

	public String getProduct() {
		return editProductName.getText().toString();
	}

	/**
	 * Inflates the form, reads the arguments, wires the controls and the route-search listener,
	 * then either rebuilds the model from saved state or starts a server load. In both cases
	 * bindControl later fills the controls.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_install_finish,
				container, false);

		// getArguments must not be null here; the list type and order type fall back to Grab and
		// Install when their keys are missing.
		Bundle arguments = getArguments();
		orderListType = OrderListTypeEnum.valueOf(arguments.getInt(
				InstallFinishFragment.P_ORDER_LIST_TYPE,
				OrderListTypeEnum.Grab.getValue()));
		orderType = OrderTypeEnum.valueOf(arguments.getInt(
				InstallFinishFragment.P_ORDER_TYPE,
				OrderTypeEnum.Install.getValue()));
		orderID = arguments.getString(InstallFinishFragment.P_ORDER_ID);
		ID = arguments.getInt(InstallFinishFragment.P_ID);
		editable = arguments.getBoolean(InstallFinishFragment.P_EDITABLE, true);

		// 界面控件
		row_old_machine_brand = (TableRow) view
				.findViewById(R.id.row_old_machine_brand);
		row_calculate = (TableRow) view.findViewById(R.id.row_calculate);
		radio_button_calculate_yes = (RadioButton) view
				.findViewById(R.id.radio_button_calculate_yes);
		radio_button_calculate_no = (RadioButton) view
				.findViewById(R.id.radio_button_calculate_no);

		txtOrderID = (TextView) view.findViewById(R.id.txtOrderID);

		spin_finish_type = (Spinner) view.findViewById(R.id.spin_finish_type);
		// Entry order matters: position 0 is the on-site type and position 1 the sent-for-repair
		// type throughout this class.
		ArrayAdapter<String> sfAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item);
		sfAdapter.add("上门");
		sfAdapter.add("送修");
		sfAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_finish_type.setAdapter(sfAdapter);

		editRemark02 = (EditText) view.findViewById(R.id.editRemark02);
		editShop = (EditText) view.findViewById(R.id.editShop);
		editBuyDate = (EditText) view.findViewById(R.id.editBuyDate);
		ImageButton btnBuyDate = (ImageButton) view
				.findViewById(R.id.btnBuyDate);
		// Shows a date-only picker; the chosen value returns through onDateSelected, which
		// overwrites editBuyDate.
		btnBuyDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DateTimePickerFragment datePicker = new DateTimePickerFragment();
				datePicker.setDateIimerPickerInterface(InstallFinishFragment.this);
				datePicker.setShowTimePicker(false);
				Bundle arguments = new Bundle();
				arguments.putString("title", "选择购买日期");
				datePicker.setArguments(arguments);
				datePicker.show(getActivity().getSupportFragmentManager(), "0");
			}
		});

		editPrice = (EditText) view.findViewById(R.id.editPrice);
		editBarCode = (EditText) view.findViewById(R.id.editBarCode);
		btnMachineBarcode = (ImageButton) view
				.findViewById(R.id.btnMachineBarcode);
		btnMachineBarcode.setEnabled(false); // 打开页面时先禁用扫码按钮
		// Starts the scanner with RequestCodeGetBarCode; onActivityResult then queries product
		// information for the returned code. The button only works after changeProduct(true).
		btnMachineBarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent openCameraIntent = new Intent(getActivity(),
						CaptureActivity.class);
				startActivityAnimate(openCameraIntent, Config.RequestCodeGetBarCode);
			}
		});
		editProductName = (EditText) view.findViewById(R.id.editProductName);

		editFeedback = (EditText) view.findViewById(R.id.editFeedback);

		radio_button_new_install = (RadioButton) view
				.findViewById(R.id.radio_button_new_install);
		radio_button_repace_install = (RadioButton) view
				.findViewById(R.id.radio_button_repace_install);
		radio_group_install_type = (RadioGroup) view
				.findViewById(R.id.radio_group_install_type);
		// Shows the old-brand row for replacement installs and hides it for new installs.
		// bindControl checking the replacement button fires this listener, so loaded replacement
		// orders show the row too.
		radio_group_install_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int i) {
						if (radio_button_new_install.getId() == i) {
							row_old_machine_brand.setVisibility(View.GONE);
						} else if (radio_button_repace_install.getId() == i) {
							row_old_machine_brand.setVisibility(View.VISIBLE);
						}
					}
				});
		spin_old_machine_brand = (Spinner) view
				.findViewById(R.id.spin_old_machine_brand);
		spin_house_stype = (Spinner) view.findViewById(R.id.spin_house_stype);
		spin_install_place = (Spinner) view
				.findViewById(R.id.spin_install_place);

		row_buy_state = (TableRow) view.findViewById(R.id.row_buy_state);
		editState = (EditText) view.findViewById(R.id.editState);
		editSituation = (EditText) view.findViewById(R.id.editSituation);
		btnBarcodeState = (ImageButton) view
				.findViewById(R.id.btnBarcodeState);
		// Launches photo capture; the result arrives in onActivityResult under
		// RequestCodeBarcodeTakePhoto.
		btnBarcodeState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePhoto();
			}
		});

		row_buy_mac = (TableRow) view.findViewById(R.id.row_buy_mac);
		editMac = (EditText) view.findViewById(R.id.editMac);
		btnImageMac = (ImageButton) view.findViewById(R.id.btnImageMac);
		// Starts the background MAC read.
		btnImageMac.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSocketMac();
			}

		});

		/**
		 * 控件状态
		 */
		if (!editable) {
			// Read-only mode disables the inputs and spinners and hides the date, scan, photo and
			// MAC buttons and the distance choice.
			spin_finish_type.setEnabled(false);

			spin_house_stype.setEnabled(false);
			spin_install_place.setEnabled(false);
			spin_old_machine_brand.setEnabled(false);

			btnBuyDate.setVisibility(View.GONE);
			btnMachineBarcode.setVisibility(View.GONE);
			radio_button_new_install.setEnabled(false);
			radio_button_repace_install.setEnabled(false);
			editFeedback.setEnabled(false);
			editRemark02.setEnabled(false);

			row_calculate.setVisibility(View.GONE);

			editProductName.setEnabled(false);
			editShop.setEnabled(false);
			editBuyDate.setEnabled(false);
			editPrice.setEnabled(false);
			btnBarcodeState.setVisibility(View.GONE);
			btnImageMac.setVisibility(View.GONE);
		}

		// 计算距离
		mSearch = RoutePlanSearch.newInstance();
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

			}

			// Only driving results matter, since calculate only issues driving searches. On error
			// or a null result the progress dialog is hidden, a toast is shown and submit is never
			// called, so the order is not finished.
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
				if (drivingRouteResult == null
						|| drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
					hideProgressDialog();
					Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					return;
				}
				if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
					// Uses the first route line's distance and falls back to 0 when no lines are
					// returned.
					int distence = 0;
					List<DrivingRouteLine> routeLines = drivingRouteResult
							.getRouteLines();
					if (routeLines != null && routeLines.size() > 0) {
						distence = routeLines.get(0).getDistance();
					}

					// The route distance is in metres and is divided by 1000, so 12345 becomes
					// 12.345, which submit stores as RemoteMiles.
					float miles = distence / 1000f;
					submit(miles);

				}
			}
		};
		// The listener must be registered before calculate can call drivingSearch.
		mSearch.setOnGetRoutePlanResultListener(listener);

		// 只有保存过完工信息时才从状态恢复
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("InstallDetail")) {
			// 产品信息
			productID = savedInstanceState.getString("productID");
			// These keys exist together because onSaveInstanceState writes all of them only when
			// the model was loaded, which is why the InstallDetail key gates this branch.
			productType = savedInstanceState.getString("productType");
			productMold = savedInstanceState.getString("productMold");

			// An empty string means a null production date was saved, which is turned back into
			// null here.
			String sProductionDate = savedInstanceState
					.getString("productionDate");
			if (sProductionDate.equals("")) {
				productionDate = null;
			} else {
				productionDate = new DateTime(sProductionDate);
			}

			// 安装信息
			installFinishOrderDetailResult = new InstallFinishOrderDetailResult();

			// Rebuilds the model from its three serialized parts; the dictionary lists are not put
			// back into the model, only into the spinners below.
			InstallFinishOrderDetail installFinishOrderDetail = (InstallFinishOrderDetail) savedInstanceState
					.getSerializable("InstallDetail");
			installFinishOrderDetailResult
					.setInstallDetail(installFinishOrderDetail);

			InstallFinishOrderDetailApp installDetailApp = (InstallFinishOrderDetailApp) savedInstanceState
					.getSerializable("InstallDetailApp");
			installFinishOrderDetailResult.setInstallDetailApp(installDetailApp);

			OrganizationLatLng latLng = (OrganizationLatLng) savedInstanceState
					.getSerializable("LatLng");
			installFinishOrderDetailResult.setLatLng(latLng);

			// 旧机品牌
			ArrayList<String> items = savedInstanceState
					.getStringArrayList("OldMachineBrand");
			// Restores spinner entries verbatim, including the prompt at index 0, so getValue's
			// index-0 rule still holds.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item);
			for (String item : items) {
				adapter.add(item);
			}
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin_old_machine_brand.setAdapter(adapter);

			// 户型面积
			items = savedInstanceState.getStringArrayList("HouseSize");
			adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item);
			for (String item : items) {
				adapter.add(item);
			}
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin_house_stype.setAdapter(adapter);

			// 安装地点
			items = savedInstanceState.getStringArrayList("InstallationSite");
			adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item);
			for (String item : items) {
				adapter.add(item);
			}
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin_install_place.setAdapter(adapter);

			// Runs after the adapters are set, because bindControl selects spinner entries by
			// searching those adapters.
			bindControl();
		} else {
			// First creation or no saved model: fetch everything from the server.
			loadData();
		}

		return view;
	}

	/**
	 * Passes the order type, order ID and ID to the photo screen; on return the host activity's
	 * getImageCount is called.
	 */
	public void takePhoto() {
		Intent cpIntent = new Intent(getActivity(),
				BarcodeTakePhotoActivity.class);
		cpIntent.putExtra("OrderType", orderType.getValue());
		cpIntent.putExtra("OrderID", orderID);
		cpIntent.putExtra("ID", ID);
		startActivityAnimate(cpIntent, Config.RequestCodeBarcodeTakePhoto);
	}

	/**
	 * 绑定控件
	 */
	private void bindControl() {
		// Copies the model into the controls and does nothing while no model is loaded. It assumes
		// both the install detail and the app detail are present.
		if (installFinishOrderDetailResult != null) {
			InstallFinishOrderDetail installFinishOrderDetail = installFinishOrderDetailResult
					.getInstallDetail();

			// 服务单号
			txtOrderID.setText(installFinishOrderDetail.getDocNo() == null ? ""
					: installFinishOrderDetail.getDocNo());

			// 完工类型
			if (installFinishOrderDetail.getServerType() != null) {
				// Server type strings map onto the fixed spinner positions; any other value leaves
				// the current selection.
				if (installFinishOrderDetail.getServerType().equals("送修")) {
					spin_finish_type.setSelection(1);
				} else if (installFinishOrderDetail.getServerType()
						.equals("上门")) {
					spin_finish_type.setSelection(0);
				}

			}

			// Null text fields are shown as empty strings.
			editRemark02
					.setText(installFinishOrderDetail.getRemark2() == null ? ""
							: installFinishOrderDetail.getRemark2());

			// Shop name, later required by checkValue.
			editShop.setText(installFinishOrderDetail.getShop() == null ? ""
					: installFinishOrderDetail.getShop());

			// An empty raw buy date leaves the field untouched; a date whose formatted text equals
			// the hard-coded comparison string is shown blank, and any other date is shown in
			// year-month-day form.
			if (!installFinishOrderDetail.getBuyDate().getRawDateString()
					.equals("")) {
				if (installFinishOrderDetail.getBuyDate()
						.format("YYYY-MM-DD").equals("1-01-01")) {
					editBuyDate.setText("");
				} else {
					editBuyDate.setText(installFinishOrderDetail.getBuyDate()
							.format("YYYY-MM-DD"));
				}

			}

			// 票面价格
			editPrice.setText(installFinishOrderDetail.getBuyPrice() == 0 ? ""
					: String.valueOf(installFinishOrderDetail.getBuyPrice()));

			// 产品条码
			editBarCode
					.setText(installFinishOrderDetail.getBarCode() == null ? ""
							: installFinishOrderDetail.getBarCode());

			// 产品信息
			editProductName
					.setText(installFinishOrderDetail.getProduct() == null ? ""
							: installFinishOrderDetail.getProduct());

			// BarProving2 feeds the situation field and BarProving the status field.
			editSituation
					.setText(installFinishOrderDetail.getBarProving2() == null ? ""
							: installFinishOrderDetail.getBarProving2());
			editState
					.setText(installFinishOrderDetail.getBarProving() == null ? ""
							: installFinishOrderDetail.getBarProving());
			// Status "验证正常" hides the row while editing but shows it read-only; an empty status
			// hides it; any other status shows it. getVsibility reports this visibility.
			if (editState.getText().toString().equals("验证正常")) {
				if (!editable) {
					row_buy_state.setVisibility(View.VISIBLE);
				} else {
					row_buy_state.setVisibility(View.GONE);
				}

			} else {
				if (editState.getText().toString().isEmpty()) {
					row_buy_state.setVisibility(View.GONE);
				} else {
					row_buy_state.setVisibility(View.VISIBLE);
				}

			}

			/************ 购机完工表 ************/
			InstallFinishOrderDetailApp installFinishOrderDetailApp = installFinishOrderDetailResult
					.getInstallDetailApp();

			// 安装信息
			if (installFinishOrderDetailApp.getInstallType() == 1) {
				// Install type 1 checks the replacement button; any other value keeps the layout's
				// default choice.
				radio_button_new_install.setChecked(false);
				radio_button_repace_install.setChecked(true);
			}

			// 旧机品牌
			if (installFinishOrderDetailApp.getOldMachineBrand() != null) {
				// Selects the entry whose text equals the stored brand; with no match the
				// selection stays at the prompt.
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spin_old_machine_brand
						.getAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItem(i).equals(
							installFinishOrderDetailApp.getOldMachineBrand())) {
						spin_old_machine_brand.setSelection(i);
						break;
					}
				}
			}

			// 户型
			if (installFinishOrderDetailApp.getHousesType() != null) {
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spin_house_stype
						.getAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItem(i).equals(
							installFinishOrderDetailApp.getHousesType())) {
						spin_house_stype.setSelection(i);
						break;
					}
				}
			}

			// 安装地点
			if (installFinishOrderDetail.getInstallationSite() != null) {
				// Unlike the two spinners above, a missing adapter is tolerated here.
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spin_install_place
						.getAdapter();
				if (adapter != null) {
					for (int i = 0; i < adapter.getCount(); i++) {
						if (adapter.getItem(i).equals(
								installFinishOrderDetail.getInstallationSite())) {
							spin_install_place.setSelection(i);
							break;
						}
					}
				}
			}

			// Feedback text is copied as is, null included.
			editFeedback.setText(installFinishOrderDetailApp.getFeekBack());

		}
	}

	/**
	 * 更新完工信息
	 */
	private void getValue() {
		// Writes every control back into the current model in place. Both saveData and submitData
		// call it before serializing, and checkValue relies on its results; it needs a loaded
		// model.
		InstallFinishOrderDetail installFinishOrderDetail = installFinishOrderDetailResult
				.getInstallDetail();

		// Position 0 sets the on-site type and close cause, any other position the sent-for-repair
		// pair, so the close cause is never blank after this runs.
		if (spin_finish_type.getSelectedItemPosition() == 0) { /* 上门 */

			installFinishOrderDetail.setClosedCause("已上门服务");// 关闭原因
			installFinishOrderDetail.setServerType("上门");
		} else {
			// Close cause for the sent-for-repair type.
			installFinishOrderDetail.setClosedCause("未上门服务");
			installFinishOrderDetail.setServerType("送修");
		}

		// 备注
		installFinishOrderDetail.setRemark2(editRemark02.getText().toString());

		// 购买商场
		installFinishOrderDetail.setShop(editShop.getText().toString());

		// 购买日期
		installFinishOrderDetail.setBuyDate(editBuyDate.getText().toString()
				.trim().length() == 0 ? new DateTime("0001-01-01")
				: new DateTime(editBuyDate.getText().toString()));

		// 发票价格
		installFinishOrderDetail
				.setBuyPrice(editPrice.getText().toString().trim().length() == 0 ? 0
						: Float.valueOf(editPrice.getText().toString())
				.floatValue());

		// 产品条码
		installFinishOrderDetail.setBarCode(editBarCode.getText().toString());

		// Product data comes from the fields filled by the last barcode lookup, not from the
		// visible text alone.
		installFinishOrderDetail.setProduct(editProductName.getText()
				.toString());
		installFinishOrderDetail.setProductGuid(productID);
		installFinishOrderDetail.setProductType(productType);
		installFinishOrderDetail.setProductMold(productMold);
		// From here on productionDate stays at the fixed date instead of null.
		if (productionDate == null) {
			productionDate = new DateTime("0001-01-01");
		}

		installFinishOrderDetail.setProductionDate(productionDate);

		installFinishOrderDetail.setBarProving(editState.getText().toString());
		installFinishOrderDetail.setBarProving2(editSituation.getText()
				.toString());

		// 安装信息
		InstallFinishOrderDetailApp installFinishOrderDetailApp = installFinishOrderDetailResult
				.getInstallDetailApp();
		// Links the app detail to the main detail through the detail's DocGuid.
		installFinishOrderDetailApp.setMainGuid(installFinishOrderDetail
				.getDocGuid());

		// 购机安装
		if (radio_button_new_install.isChecked()) {
			// If neither radio button is checked, the previous install type is kept.
			installFinishOrderDetailApp.setInstallType(0);
		} else if (radio_button_repace_install.isChecked()) {
			installFinishOrderDetailApp.setInstallType(1);
		}

		// 机品牌
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spin_old_machine_brand
				.getAdapter();
		// Index 0 is the prompt, so it maps to an empty brand, as does an empty adapter;
		// checkValue treats an empty brand as missing for replacements.
		if (adapter.getCount() > 0) {
			if (spin_old_machine_brand.getSelectedItemPosition() == 0) {
				installFinishOrderDetailApp.setOldMachineBrand("");
			} else {
				String oldMachineBrand = adapter.getItem(spin_old_machine_brand
						.getSelectedItemPosition());
				installFinishOrderDetailApp.setOldMachineBrand(oldMachineBrand);
			}

		} else {
			installFinishOrderDetailApp.setOldMachineBrand("");
		}

		// 房屋类型
		adapter = (ArrayAdapter<String>) spin_house_stype.getAdapter();
		// Same prompt rule for the house type.
		if (adapter.getCount() > 0) {
			if (spin_house_stype.getSelectedItemPosition() == 0) {
				installFinishOrderDetailApp.setHousesType("");
			} else {
				String housesType = adapter.getItem(spin_house_stype
						.getSelectedItemPosition());
				installFinishOrderDetailApp.setHousesType(housesType);
			}

		} else {
			installFinishOrderDetailApp.setHousesType("");
		}

		// 安装地点
		adapter = (ArrayAdapter<String>) spin_install_place.getAdapter();
		// Installation site is stored on the main detail, not on the app detail.
		if (adapter.getCount() > 0) {
			if (spin_install_place.getSelectedItemPosition() == 0) {
				installFinishOrderDetail.setInstallationSite("");
			} else {
				String item = adapter.getItem(spin_install_place
						.getSelectedItemPosition());
				installFinishOrderDetail.setInstallationSite(item);
			}

		} else {
			installFinishOrderDetail.setInstallationSite("");
		}
		installFinishOrderDetailApp.setFeekBack(editFeedback.getText()
				.toString());

	}

	/**
	 * Draft save: posts the model with isSave 1 without validation or distance calculation. On
	 * success a dialog shows the server message and the screen stays open.
	 */
	public void saveData() {
		this.getValue();

		showProgressDialog("保存中...");

		RequestUrl request = new RequestUrl();
		request.setHttps(false);
		request.setControlName("Order");
		request.setActionName("SaveInstallFinishInfo");
		request.setApiVersion("1.0");
		request.put("orderID", this.orderID);
		request.put("employeeID",
				((App) (getActivity().getApplicationContext())).getUserInfo()
						.getUserId());
		// 1 marks a draft save; submit sends 0 to the same action.
		request.put("isSave", 1);

		// 创建Json
		GsonBuilder builder = new GsonBuilder();
		// DateTime fields need DateTimeAdapter for both serialization and parsing; every request
		// in this class builds the same Gson.
		Gson gson = builder.registerTypeAdapter(DateTime.class,
				new DateTimeAdapter()).create();
		String json = gson.toJson(installFinishOrderDetailResult);

		// 数据上传
		postJson(request, json, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The progress dialog is closed after the error is reported.
				InstallFinishFragment.this.onError(statusCode, responseString, throwable);
				hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hideProgressDialog();

				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.registerTypeAdapter(DateTime.class,
						new DateTimeAdapter()).create();

				MessageResult ret = gson.fromJson(responseString,
						MessageResult.class);
				// The server message is shown in a dialog on success and as a long toast
				// otherwise.
				if (ret.isSucess()) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
					AlertDialog alert = dialogBuilder
							.setMessage(ret.getMessage())
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setTitle("提示")
							.setIcon(android.R.drawable.ic_dialog_info)
							.create();
					alert.show();

				} else {
					Toast.makeText(getActivity(), ret.getMessage(),
							Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * Checks the model in a fixed order and toasts only the first failure; returns true only when
	 * every rule passes. It reads values set by getValue, so that must run first. Example: with a
	 * shop filled in but a blank buy date, it shows the buy-date toast and returns false.
	 */
	private boolean checkValue() {
		boolean retVal = false;
		InstallFinishOrderDetail installFinishOrderDetail = installFinishOrderDetailResult
				.getInstallDetail();

		// getValue always sets a non-empty close cause, so this branch only matters if getValue
		// did not run.
		if (installFinishOrderDetail.getClosedCause().trim().length() == 0) {
			ToastUtil.show(getActivity(), "请选择完工类型");
		}
		// 产品条码
		else if (installFinishOrderDetail.getBarCode().trim().length() == 0) {
			ToastUtil.show(getActivity(), "请先扫描产品条码查询产品信息");
		}
		// 产品ID
		else if (this.getProductID() == null) {
			ToastUtil.show(getActivity(), "请先扫描产品条码查询产品信息");
			// 购买商场
		} else if (installFinishOrderDetail.getShop().trim().length() == 0) {
			ToastUtil.show(getActivity(), "请填写购买商场");
			// 购买日期
		} else if (installFinishOrderDetail.getBuyDate().getRawDateString()
				.equals("0001-01-01")) {
			ToastUtil.show(getActivity(), "请选择购买日期");
			// 发票价格
		} else if (installFinishOrderDetail.getBuyPrice() == 0) {
			ToastUtil.show(getActivity(), "请填写发票价格");
		} else {
			InstallFinishOrderDetailApp installFinishOrderDetailApp = installFinishOrderDetailResult
					.getInstallDetailApp();

			// 旧机品牌
			if (radio_button_repace_install.isChecked()
					&& installFinishOrderDetailApp.getOldMachineBrand().trim()
					.length() == 0) {
				ToastUtil.show(getActivity(), "请选择旧机品牌");
			}
			// 房屋类型
			else if (installFinishOrderDetailApp.getHousesType().trim()
					.length() == 0) {
				ToastUtil.show(getActivity(), "请选择住房户型");
			}
			// 安装地点
			else if (installFinishOrderDetail.getInstallationSite().trim()
					.length() == 0) {
				ToastUtil.show(getActivity(), "请选择安装地点");
			} else {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * 上传完工信息
	 */
	private void submit(float miles) {
		// Final completion: stamps the photo coordinates and the distance on the detail and posts
		// with isSave 0. Confirming the success dialog returns RESULT_OK and closes the host
		// activity.
		showProgressDialog("完工中...");

		installFinishOrderDetailResult.getInstallDetail().setLatitude(currentLatitude);
		installFinishOrderDetailResult.getInstallDetail().setLongitude(currentLongitude);

		// Kilometres from the route callback, or 0 when submitData skips the distance calculation.
		installFinishOrderDetailResult.getInstallDetail().setRemoteMiles(miles);

		RequestUrl request = new RequestUrl();
		request.setHttps(false);
		request.setControlName("Order");
		request.setActionName("SaveInstallFinishInfo");
		request.setApiVersion("1.0");
		request.put("orderID", this.orderID);
		request.put("employeeID",
				((App) (getActivity().getApplicationContext())).getUserInfo()
						.getUserId());
		// 0 marks the final submission.
		request.put("isSave", 0);

		// 创建Json
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.registerTypeAdapter(DateTime.class,
				new DateTimeAdapter()).create();
		String json = gson.toJson(installFinishOrderDetailResult);

		// 数据上传
		postJson(request, json, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				InstallFinishFragment.this.onError(statusCode, responseString, throwable);
				hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hideProgressDialog();

				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.registerTypeAdapter(DateTime.class,
						new DateTimeAdapter()).create();

				MessageResult ret = gson.fromJson(responseString,
						MessageResult.class);
				if (ret.isSucess()) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
					AlertDialog alert = dialogBuilder
							.setMessage(ret.getMessage())
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// The dialog may be answered after the fragment is
											// detached, so a null activity is skipped.
											BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
											if (activity != null) {
												activity.setResult(
														BaseActionBarActivity.RESULT_OK);
												activity.finishAnimate();
											}
										}
									}).setTitle("提示")
							.setIcon(android.R.drawable.ic_dialog_info)
							.create();
					alert.show();
				} else {
					Toast.makeText(getActivity(), ret.getMessage(),
							Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * Reports whether the distance calculation option is selected.
	 */
	public boolean calculateChecked() {
		return radio_button_calculate_yes.isChecked();
	}

	/**
	 * Completion entry point: refresh the model, validate it, then submit either directly or after
	 * working out the distance. Nothing is sent when validation fails.
	 */
	public void submitData() {
		// 更新完工信息
		this.getValue();

		if (checkValue()) {
			if (radio_button_calculate_yes.isChecked()) {
				// 判断派单人员的服务区域是否设置了坐标
				if (installFinishOrderDetailResult.getLatLng().getLatitude() == 0) {
					ToastUtil.show(getActivity(), "所属于区域没有设置坐标");
				} else if (installFinishOrderDetailResult.getLatLng().getLongitude() == 0) {
					ToastUtil.show(getActivity(), "所属于区域没有设置坐标");
				} else {
					// A locally stored photo location is preferred; without one the server is
					// asked, and calculate runs once coordinates are known.
					OrderImageLocation imageLocation = OrderImageLocation
							.single(this.orderID, orderType);
					if (imageLocation == null) {
						this.getImageLocationFromServer();
					} else {
						currentLatitude = imageLocation.Latitude;
						currentLongitude = imageLocation.Longitude;
						// 计算距离
						this.calculate();
					}
				}
			} else {
				// Without a distance calculation, a local photo location is used if there is one;
				// otherwise the current coordinates are sent as they stand, 0 if never set.
				OrderImageLocation imageLocation = OrderImageLocation
						.single(this.orderID, orderType);
				if (imageLocation != null) {
					currentLatitude = imageLocation.Latitude;
					currentLongitude = imageLocation.Longitude;
				}
				// 上传数据
				this.submit(0);
			}
		}
	}

	/**
	 * Fetches the order's photo coordinates; if both are non-zero it goes on to calculate,
	 * otherwise or on a null reply it toasts and stops.
	 */
	private void getImageLocationFromServer() {
		showProgressDialog("从服务器上获取照片坐标...");

		// 构造请求类
		RequestUrl request = new RequestUrl();
		request.setHttps(false);
		request.setControlName("Upload");
		request.setActionName("GetPhotoLocation");
		request.setApiVersion("1.0");
		request.put("orderType", orderType.getValue());
		request.put("docGuid", orderID);

		getJson(request, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				hideProgressDialog();
				InstallFinishFragment.this.onError(statusCode, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hideProgressDialog();

				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.registerTypeAdapter(DateTime.class,
						new DateTimeAdapter()).create();
				OrganizationLatLng latLng = gson.fromJson(responseString,
						OrganizationLatLng.class);
				if (latLng != null) {
					currentLatitude = latLng.getLatitude();
					currentLongitude = latLng.getLongitude();

					// A zero value in either coordinate stops the flow, matching the check made on
					// the area coordinates.
					if (currentLatitude == 0 || currentLongitude == 0) {
						ToastUtil
								.show(getActivity(), "服务器上的照片没有相关坐标");
					} else {
						// 计算距离
						calculate();
					}
				} else {
					ToastUtil.show(getActivity(), "获取照片坐标,请再试一次");
				}
			}
		});
	}

	/**
	 * 计算坐标间距离
	 */
	RoutePlanSearch mSearch;

	/**
	 * Requests a driving route from the area coordinates to the photo coordinates with the
	 * distance-first policy. The answer arrives asynchronously in onGetDrivingRouteResult, which
	 * hides nothing itself on success but passes the distance to submit.
	 */
	private void calculate() {
		showProgressDialog("计算距离...");

		PlanNode stNode = PlanNode.withLocation(new LatLng(
				installFinishOrderDetailResult.getLatLng().getLatitude(),
				installFinishOrderDetailResult.getLatLng().getLongitude()));
		PlanNode enNode = PlanNode.withLocation(new LatLng(
				currentLatitude, currentLongitude));
		mSearch.drivingSearch(new DrivingRoutePlanOption()
				.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST)
				.from(stNode).to(enNode));
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The progress dialog is shown, and later hidden, only for the Processing list type.
		if (orderListType == OrderListTypeEnum.Processing) {
			showProgressDialog("加载完工信息...");
		}

		RequestUrl request = new RequestUrl();
		request.setHttps(false);
		request.setControlName("Order");
		// Loads the order detail, app detail, area coordinates and dictionaries for this order,
		// list type and employee in one request.
		request.setActionName("GetFinishInfo2");
		request.setApiVersion("1.0");
		request.put("orderListType", orderListType.getValue());
		request.put("orderType", orderType.getValue());
		request.put("orderID", orderID);
		request.put("employeeID",
				((App) (getActivity().getApplicationContext())).getUserInfo()
						.getUserId());

		getJson(request, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				InstallFinishFragment.this.onError(statusCode, responseString, throwable);
				if (orderListType == OrderListTypeEnum.Processing) {
					hideProgressDialog();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if (orderListType == OrderListTypeEnum.Processing) {
					hideProgressDialog();
				}

				// The response can arrive after the fragment has left its activity, in which case
				// it is dropped.
				if (getActivity() != null) {
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.registerTypeAdapter(DateTime.class,
							new DateTimeAdapter()).create();
					installFinishOrderDetailResult = gson.fromJson(
							responseString, InstallFinishOrderDetailResult.class);

					// Product fields are copied out so later barcode lookups can replace them
					// independently of the model.
					productID = installFinishOrderDetailResult.getInstallDetail()
							.getProductGuid();
					productType = installFinishOrderDetailResult.getInstallDetail()
							.getProductType();
					productMold = installFinishOrderDetailResult.getInstallDetail()
							.getProductMold();
					productionDate = installFinishOrderDetailResult.getInstallDetail()
							.getProductionDate();

					// 旧机品牌
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getActivity(), android.R.layout.simple_spinner_item);
					// The prompt at index 0 is what getValue treats as no selection.
					adapter.add("请选择...");
					ArrayList<DicItemInfo> items = installFinishOrderDetailResult
							.getOldMachineBrand();
					for (int i = 0; i < items.size(); i++) {
						adapter.add(items.get(i).getItemName());
					}
					// The names are copied into the adapter before the list is cleared, so the
					// spinner contents, not the model lists, are what onSaveInstanceState saves
					// and restores.
					items.clear();
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_old_machine_brand.setAdapter(adapter);

					// 户型面积
					adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_item);
					adapter.add("请选择...");
					items = installFinishOrderDetailResult.getHouseSize();
					for (int i = 0; i < items.size(); i++) {
						adapter.add(items.get(i).getItemName());
					}
					items.clear();
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_house_stype.setAdapter(adapter);

					// 安装地点
					adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_item);
					adapter.add("请选择...");
					items = installFinishOrderDetailResult.getInstallationSite();
					for (int i = 0; i < items.size(); i++) {
						adapter.add(items.get(i).getItemName());
					}
					items.clear();
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_install_place.setAdapter(adapter);

					// Selections can only be bound after all three adapters are set.
					bindControl();
				}
			}
		});
	}

	/**
	 * Only RESULT_OK results are handled; a cancelled scan or photo leaves everything unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == BaseActionBarActivity.RESULT_OK) {
			if (requestCode == Config.RequestCodeGetBarCode) /* 扫描条码返回 */{
				// The scanned code is shown at once; a product lookup follows only when the model
				// is loaded.
				String barcode = data.getStringExtra("BarCode");
				editBarCode.setText(barcode);
				showProgressDialog("查询产品信息...");
				if (installFinishOrderDetailResult != null) {
					RequestParams parameters = new RequestParams();
					parameters.put("mode", "I_BarCode");
					parameters.put("BarCode", barcode);
					// The lookup sends the mode, the barcode and the detail ID as PK; its URL is
					// built from the carrier and the saved line name, with "自动" as the default
					// line.
					parameters.put("PK", installFinishOrderDetailResult
							.getInstallDetail().getID());
					if (getActivity() != null) {
						App app = ((App) (getActivity()
								.getApplicationContext()));
						String line = getActivity()
								.getSharedPreferences("LoginLine", Context.MODE_PRIVATE)
								.getString("LineName", "自动");
						getJson(Config.getBarCodeUrl(app.getCarrier(), line),
								parameters, new TextHttpResponseHandler() {
									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										InstallFinishFragment.this.onError(statusCode, responseString,
												throwable);
										hideProgressDialog();
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											String responseString) {
										hideProgressDialog();
										try {
											Gson gson = new GsonBuilder()
													.registerTypeAdapter(
															DateTime.class,
															new DateTimeAdapter())
															.create();
											ProductInfo productInfo = gson
													.fromJson(responseString,
															ProductInfo.class);
											// An empty trade name means no product was found and
											// leads to the reset branch below.
											if (!productInfo.getTradeName()
													.equals("")) {
												productID = productInfo
														.getProductGuid();
												productType = productInfo
														.getProductType();
												productMold = productInfo
														.getI_Type();
												RepBarCount = productInfo
														.getRepBarCount();
												BarSellCount = productInfo
														.getBarSellCount();

												// The production date is replaced only when the
												// lookup returns a non-empty date, so an earlier
												// value can survive.
												if (!productInfo
														.getBarDateStr()
														.getRawDateString()
														.equals("")) {
													productionDate = productInfo
															.getBarDateStr();
												}

												if (!productInfo
														.getBUYdate()
														.getRawDateString()
														.equals("")) {
													DateTime buydt = productInfo
															.getBUYdate();
													if (!buydt
															.format("YYYY-MM-DD")
															.equals("1900-01-01")) {// 1900-01-01 视为空日期
														editBuyDate
																.setText(buydt
																		.format("YYYY-MM-DD"));
													}
												}

												editProductName
														.setText(productInfo
																.getTradeName());

												// RepBarCount and BarSellCount choose the status.
												// Example: 0 and 3 gives "验证正常" with the row hidden;
												// 0 and 0 gives "出库异常"; 2 and 1 gives "系统异常(次数:2)";
												// 2 and 0 gives "系统及出库异常(次数:2)". Every case except
												// the first shows the row and a toast asking for
												// photos.
												if (RepBarCount == 0
														&& BarSellCount > 0) {
													row_buy_state
															.setVisibility(View.GONE);
													editState.setText("验证正常");
													editSituation
															.setText("无安装,有出库");
												} else {
													if (RepBarCount == 0
															&& BarSellCount == 0) {
														editState
																.setText("出库异常");
														editSituation
																.setText("无安装,无出库");
													} else {
														if (RepBarCount > 0
																&& BarSellCount > 0) {
															editState
																	.setText("系统异常(次数:"
																			+ RepBarCount
																			+ ")");
															editSituation
																	.setText("有安装,有出库");
														} else if (RepBarCount > 0
																&& BarSellCount == 0) {
															editState
																	.setText("系统及出库异常(次数:"
																			+ RepBarCount
																			+ ")");
															editSituation
																	.setText("有安装,无出库");
														}
													}
													row_buy_state
															.setVisibility(View.VISIBLE);
													Toast.makeText(
															getActivity(),
															"单据异常！务必上传资料照片才能操作完工。",
															Toast.LENGTH_LONG)
															.show();
												}
											} else {
												// Clearing the barcode makes getProductID return
												// null, so checkValue blocks completion until a
												// valid scan.
												productID = "";
												productType = "";
												productMold = "";
												productionDate = null;
												RepBarCount = 0;
												BarSellCount = 0;
												editBuyDate.setText("");
												editProductName.setText("");
												editBarCode.setText("");
												Toast.makeText(getActivity(),
														"没有产品信息",
														Toast.LENGTH_LONG)
														.show();
											}
										} catch (Exception e) {
											// Any exception while parsing or applying the reply
											// resets the same fields as a failed lookup and
											// reports a wrong barcode.
											productID = "";
											productType = "";
											productMold = "";
											RepBarCount = 0;
											BarSellCount = 0;
											productionDate = null;

											editBuyDate.setText("");
											editProductName.setText("");
											editBarCode.setText("");

											Toast.makeText(getActivity(),
													"条码不正确", Toast.LENGTH_LONG)
													.show();
										}
									}
								});
					}
				}

			} else if (requestCode == Config.RequestCodeBarcodeTakePhoto) {
				// After photos are taken, the host activity, which must be a FinishOrderActivity,
				// is asked for its image count.
				FinishOrderActivity activity = (FinishOrderActivity) getActivity();
				activity.getImageCount();
			}
		}
	}

	/**
	 * Writes the chosen date as year, zero-padded month and zero-padded day; the month is used as
	 * received, and getValue later parses this text as the buy date.
	 */
	@Override
	public void onDateSelected(int tag, int year, int month, int dayofmonth,
			int hour, int minute) {
		String sDate = String.format("%d-%02d-%02d", year, month, dayofmonth);
		editBuyDate.setText(sDate);
	}

	/**
	 * Releases the route search created in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mSearch.destroy();
	}

	/**
	 * Saves state only when a model is loaded; the InstallDetail key then tells onCreateView to
	 * restore instead of reloading.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (installFinishOrderDetailResult != null) {
			// 产品信息
			outState.putString("productID", productID);
			outState.putString("productType", productType);
			outState.putString("productMold", productMold);
			// A null production date is saved as an empty string, because the restore code reads
			// it back as a string.
			if (productionDate == null) {
				outState.putString("productionDate", "");
			} else {
				outState.putString("productionDate",
						productionDate.getRawDateString());
			}

			// 安装信息
			outState.putSerializable("InstallDetail",
					installFinishOrderDetailResult.getInstallDetail());
			outState.putSerializable("InstallDetailApp",
					installFinishOrderDetailResult.getInstallDetailApp());
			outState.putSerializable("LatLng",
					installFinishOrderDetailResult.getLatLng());

			// 旧机品牌
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) spin_old_machine_brand
					.getAdapter();
			ArrayList<String> items = new ArrayList<String>();
			for (int i = 0; i < adapter.getCount(); i++) {
				items.add(adapter.getItem(i));
			}
			outState.putStringArrayList("OldMachineBrand", items);

			// 户型面积
			adapter = (ArrayAdapter<String>) spin_house_stype.getAdapter();
			items = new ArrayList<String>();
			for (int i = 0; i < adapter.getCount(); i++) {
				items.add(adapter.getItem(i));
			}
			outState.putStringArrayList("HouseSize", items);

			// 安装地点
			adapter = (ArrayAdapter<String>) spin_install_place.getAdapter();
			items = new ArrayList<String>();
			for (int i = 0; i < adapter.getCount(); i++) {
				items.add(adapter.getItem(i));
			}
			outState.putStringArrayList("InstallationSite", items);
		}
	}

	/**
	 * Enables or disables the scan button, which starts out disabled when the view is created.
	 */
	public void changeProduct(boolean done) {
		btnMachineBarcode.setEnabled(done);
	}

	/**
	 * Returns true when the verification row is hidden, that is when the status is empty or "验证正常"
	 * while editing.
	 */
	public boolean getVsibility() {
		boolean status = false;
		if (row_buy_state.getVisibility() == View.GONE) {

			status = true;
		} else {

			status = false;
		}
		return status;

	}

	/**
	 * 获取MAC编码
	 */
	protected void getSocketMac() {
		// Connects on a background thread to Config.kMacHost on port 80 with a 5 second connect
		// timeout, polls the input stream, and reports through runOnUiThread: text containing
		// "MAC" goes into editMac, anything else shows an error toast.
		showProgressDialog("获取MAC编码中...");
		// Kept here, so the answer still finds the screen after the user has left it.
		final Activity activity = getActivity();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = null;

				try {
					socket = new Socket();
					SocketAddress socAddress = new InetSocketAddress(
							Config.kMacHost, 80);
					socket.connect(socAddress, 5000);// 5秒钟内连接上才算成功

					// The same counter is advanced by both loops, so together they poll fewer than
					// 200 times, 100 ms apart, before "获取失败" is shown.
					int times = 0; // 每100毫秒检查一次，最多200次

					do {
						if (socket.isConnected() || socket.isBound()) {
							byte[] buffer = new byte[1024];
							InputStream inputStream = socket.getInputStream();
							// 直到接收到数据或次数用完
							while (++times < 200) {
								int m = inputStream.available();
								if (m > 0) {
									// Reads at most 1024 bytes once; only this first chunk is
									// decoded, using the platform default charset.
									m = inputStream.read(buffer);
									final String mac = new String(buffer, 0, m);

									// 判断该字符串是否为MAC码
									if (mac.indexOf("MAC") == -1) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressDialog();
												ToastUtil.show(activity, "出现错误");
											}
										});

									} else {
										// 填入MAC编码框
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressDialog();
												editMac.setText(mac);
											}
										});
									}

									// Returns after the first data, whether or not it held a MAC;
									// the finally block still closes the socket.
									return;
								}
								Thread.sleep(100);
							}
						}
						Thread.sleep(100);
					} while (++times < 200);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							ToastUtil.show(activity, "获取失败");
						}
					});

				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							ToastUtil.show(activity, "获取超时，请检测网络链接。");
						}
					});
				} catch (final SocketException e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							ToastUtil.show(activity, "出现错误:" + e);
						}
					});
				} catch (final IOException e) {
					e.printStackTrace();

					hideProgressDialog();
				} catch (InterruptedException e) {
					e.printStackTrace();
					hideProgressDialog();
				} finally {
					// Closes the socket on every exit path, including the early return after data
					// arrives.
					try {
						if (socket != null) {
							socket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}).start();
	}
}
