/*
 * Shows the detail of one install or repair service order and lets the signed-in technician act on
 * it, with the actions offered depending on which order list opened the screen. onCreate reads the
 * intent extras, binds the views, wires every click handler and sets panel visibility by list
 * type, then calls loadData. loadData fills the shared orderDetail field, and fillControl copies
 * it into the views; most action handlers do nothing while orderDetail is still null. Grab,
 * accept, reschedule, cancel and add-phone send requests straight from this screen, while reject
 * and finish run in child activities and report back through onActivityResult with request code 1.
 * After a successful action the matching buttons are disabled and the activity result is set to
 * RESULT_OK.
 */
package com.dalvaren.as.activity.service.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.App;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.IFragmentResult;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.LargeImageActivity;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.enumerate.OrderListTypeEnum;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.fragment.AddPhoneFragment;
import com.dalvaren.as.fragment.CancelServiceFragment;
import com.dalvaren.as.fragment.DateTimePickerFragment;
import com.dalvaren.as.model.AddTelMessageResult;
import com.dalvaren.as.model.CancelInfo;
import com.dalvaren.as.model.MessageResult;
import com.dalvaren.as.model.OrderDetailInfo;
import com.dalvaren.as.utils.AppUtil;
import com.dalvaren.as.utils.CalanderUtil;
import com.dalvaren.as.utils.PhoneUtils;
import com.dalvaren.as.utils.StringUtil;
import com.dalvaren.as.utils.ToastUtil;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import org.apache.http.Header;

public class OrderDetailActivity extends BaseActionBarActivity
		implements DateTimePickerFragment.DateIimerPickerInterface, CancelServiceFragment.CancelServiceFragmentInterface,IFragmentResult {
	/**
	 * Intent extra keys read in onCreate; RejectOrderActivity and FinishOrderActivity are started
	 * with literal keys that hold the same text as the first three.
	 */
	public static final String P_ORDER_LIST_TYPE = "OrderListType";
	public static final String P_ORDER_TYPE = "OrderType";
	public static final String P_ORDER_ID = "OrderID";
	public static final String P_FROM_NOTIFICATION = "FromNotification";

	/**
	 * Comes from the intent, defaulting to Grab when the extra is absent; it picks the visible
	 * panel, is sent to GetOrderDetail and decides which buttons a child result disables.
	 */
	OrderListTypeEnum orderListType;
	OrderTypeEnum orderType;
	String orderID;
	/**
	 * When true, both back paths open the app through AppUtil.openApp and finish, instead of
	 * popping this screen.
	 */
	boolean fromNotification = false;

	TextView txtSource;
	TextView txtTime;
	TextView txtOrderType;
	TextView txtOrderId;
	TextView txtCustomerName;
	TextView txtPhone;
	TextView txtHomeTel;
	TextView txtAddress;
	TextView txtDemand;
	TextView txtProductName;
	TextView txtProductType;
	TextView txtDispaching;
	TextView txtTalkOn;
	TextView txtTalkOnDesc;
	LinearLayout grabView;
	LinearLayout waitView;
	LinearLayout processingView;
	TableRow rowLine;
	TableRow rowTalkOn;
	TableRow rowTalkOnDesc;
	TableRow row_phone;
	TableRow row_homeTel;
	TableRow row_product;
	TableRow row_otherTel;
	LinearLayout linearOtherTel;

	/**
	 * Null until GetOrderDetail succeeds and is replaced wholesale on each load; click handlers
	 * test it so that no action runs before the detail has arrived.
	 */
	OrderDetailInfo orderDetail;

	Button btnGrab;
	Button btnReserve;
	Button btnAccept;
	Button btnReject;
	Button btnFinish;
	Button btnCancel2;
	Button btnCancel;

	ImageButton btnAddPhone;
	ImageButton btnAddTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		// Each extra falls back to its default value when the intent lacks it, so a bare launch is
		// treated as a Grab list install order.
		orderListType = OrderListTypeEnum.valueOf(getIntent().getIntExtra(
				P_ORDER_LIST_TYPE, OrderListTypeEnum.Grab.getValue()));
		orderType = OrderTypeEnum.valueOf(getIntent().getIntExtra(P_ORDER_TYPE,
				OrderTypeEnum.Install.getValue()));
		// orderID is sent as docGuid or orderID in every request and keys the calendar reminder,
		// so each action refers to this one order.
		orderID = getIntent().getStringExtra(P_ORDER_ID);
		fromNotification = getIntent().getBooleanExtra(P_FROM_NOTIFICATION,
				false);

		txtSource = (TextView) findViewById(R.id.txtSource);
		txtTime = (TextView) findViewById(R.id.txtTime);
		txtOrderType = (TextView) findViewById(R.id.txtOrderType);
		txtOrderId = (TextView) findViewById(R.id.txtOrderId);
		txtCustomerName = (TextView) findViewById(R.id.txtCustomerName);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtHomeTel = (TextView) findViewById(R.id.txtHomeTel);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		// The map screen opens only when the address text, the loaded detail and its city name are
		// all non-empty, so taps before loading do nothing.
		txtAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.isNullOrEmpty(txtAddress.getText().toString())
						&& orderDetail != null
						&& !StringUtil.isNullOrEmpty(orderDetail.getCityName())) {
					Intent i = new Intent(OrderDetailActivity.this, ViewLocationActivity.class);
					i.putExtra("address", txtAddress.getText().toString());
					i.putExtra("city", orderDetail.getCityName());
					startActivityAnimate(i);
				}
			}
		});
		txtDemand = (TextView) findViewById(R.id.txtDemand);
		txtProductName = (TextView) findViewById(R.id.txtProductName);
		txtProductType = (TextView) findViewById(R.id.txtProductType);
		txtDispaching = (TextView) findViewById(R.id.txtDispaching);

		grabView = (LinearLayout) findViewById(R.id.grabView);
		waitView = (LinearLayout) findViewById(R.id.waitView);
		processingView = (LinearLayout) findViewById(R.id.processingView);
		rowLine = (TableRow) findViewById(R.id.rowLine);
		rowTalkOn = (TableRow) findViewById(R.id.rowTalkOn);
		txtTalkOn = (TextView) findViewById(R.id.txtTalkOn);
		rowTalkOnDesc = (TableRow) findViewById(R.id.rowTalkOnDesc);
		txtTalkOnDesc = (TextView) findViewById(R.id.txtTalkOnDesc);

		row_phone = (TableRow) findViewById(R.id.row_phone);
		row_homeTel = (TableRow) findViewById(R.id.row_homeTel);
		row_product = (TableRow) findViewById(R.id.row_product);
		row_otherTel = (TableRow) findViewById(R.id.row_otherTel);
		linearOtherTel = (LinearLayout) findViewById(R.id.linearOtherTel);

		// Sets the title and type label from the order type; any other value leaves both as the
		// layout defines them.
		switch (orderType) {
		case Install:
			setActionBarTitle("安装单详情");
			txtOrderType.setText("安装单");
			break;
		case Repair:
			setActionBarTitle("维修单详情");
			txtOrderType.setText("维修单");
			break;
		default:
			break;
		}

		btnGrab = (Button) findViewById(R.id.btnGrab);
		btnGrab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Grabbing needs a loaded detail because a successful grab reads its second mobile
				// list.
				if (orderDetail != null) {
					showProgressDialog("抢单中...");
					RequestUrl request = new RequestUrl();
					request.setHttps(true);
					request.setControlName("Order");
					request.setActionName("GrabOrder");
					request.setApiVersion("1.0");
					request.put("orderType", orderType.getValue());
					request.put("docGuid", orderID);
					request.put(
							"employeeID",
							((App) getApplicationContext()).getUserInfo()
									.getUserId());
					// The network response arrives later on a callback, so the progress dialog
					// stays up until either onFailure or onSuccess hides it.
					getJson(request, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							onError(statusCode, responseString, throwable);
							hideProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							hideProgressDialog();
							GsonBuilder builder = new GsonBuilder();
							Gson gson = builder
									.registerTypeAdapter(DateTime.class,
											new DateTimeAdapter()).create();
							MessageResult result = gson.fromJson(
									responseString, MessageResult.class);
							AlertDialog ad = new AlertDialog.Builder(
									OrderDetailActivity.this)
									.setMessage(result.getMessage())
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											})
									.setTitle("提示")
									.setIcon(android.R.drawable.ic_dialog_info)
									.create();
							ad.show();
							// A successful grab reveals the contact and product rows that the Grab
							// branch in onCreate hid, renders the extra numbers, and disables the
							// button so the order is not grabbed twice.
							if (result.isSucess()) {
								setResult(RESULT_OK);
								btnGrab.setEnabled(false);
								row_phone.setVisibility(View.VISIBLE);
								row_homeTel.setVisibility(View.VISIBLE);
								row_product.setVisibility(View.VISIBLE);
								row_otherTel.setVisibility(View.VISIBLE);
								displayOtherTel(orderDetail.getConsumerMobile2());
							}
						}

					});
				}
			}
		});

		btnReserve = (Button) findViewById(R.id.btnReserve);
		btnReserve.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		btnReserve.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderDetail != null) {
					// The picker tag chooses the request in onDateSelected: 1 here means
					// reschedule through ChangeReservation, and 0 on the accept button means
					// AcceptOrder.
					DateTimePickerFragment dp = new DateTimePickerFragment();
					dp.setDateIimerPickerInterface(OrderDetailActivity.this);
					Bundle args = new Bundle();
					args.putString("title", "选择预约时间");
					dp.setArguments(args);
					dp.setTag(1);
					dp.show(getSupportFragmentManager(), "0");
				}
			}
		});

		btnAccept = (Button) findViewById(R.id.btnAccept);
		btnAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderDetail != null) {
					DateTimePickerFragment dp = new DateTimePickerFragment();
					dp.setDateIimerPickerInterface(OrderDetailActivity.this);
					Bundle args = new Bundle();
					args.putString("title", "选择预约时间");
					dp.setArguments(args);
					dp.setTag(0);
					dp.show(getSupportFragmentManager(), "0");
				}
			}
		});

		btnReject = (Button) findViewById(R.id.btnReject);
		btnReject.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		btnReject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderDetail != null) {
					Intent i = new Intent(OrderDetailActivity.this,
							RejectOrderActivity.class);
					// Launched for result with request code 1, so a RESULT_OK from the reject
					// screen reaches onActivityResult and disables this screen's buttons.
					i.putExtra("OrderListType", orderListType.getValue());
					i.putExtra("OrderType", orderType.getValue());
					i.putExtra("OrderID", orderID);
					startActivityAnimate(i, 1);
				}
			}
		});

		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderDetail != null) {
					Intent i = new Intent(OrderDetailActivity.this,
							FinishOrderActivity.class);
					i.putExtra("OrderListType", orderListType.getValue());
					i.putExtra("OrderType", orderType.getValue());
					i.putExtra("OrderID", orderID);
					// Finishing also needs the detail's own ID, which is only known after loading,
					// so this handler passes one more extra than reject does.
					i.putExtra("ID", orderDetail.getID());
					startActivityAnimate(i, 1);
				}
			}
		});

		// The two cancel buttons do the same thing; onActivityResult treats btnCancel2 as part of
		// the Wait panel and btnCancel as part of the Processing panel.
		btnCancel2 = (Button) findViewById(R.id.btnCancel2);
		btnCancel2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		btnCancel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderDetail != null) {
					cancelService();
				}

			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderDetail != null) {
					cancelService();
				}

			}
		});

		// Dials whatever the text view shows, which is empty until fillControl has run.
		ImageButton btnPhone = (ImageButton) findViewById(R.id.btnPhone);
		btnPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtils.phone(OrderDetailActivity.this, txtPhone.getText().toString());
			}
		});

		ImageButton btnHomeTel = (ImageButton) findViewById(R.id.btnHomeTel);
		btnHomeTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtils.phone(OrderDetailActivity.this, txtHomeTel.getText().toString());
			}
		});

		btnAddPhone = (ImageButton) findViewById(R.id.btnAddPhone);
		btnAddPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderDetail != null) {
					addPhone();
				}
			}
		});

		
		// Home phone additions go through addTel, which sets phoneTag to 1 so onOK sends the
		// home-phone type.
		btnAddTel = (ImageButton) findViewById(R.id.btnAddTel);
		btnAddTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderDetail != null) {
					addTel();
				}
			}
		});

		
		txtPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtils.phone(OrderDetailActivity.this, txtPhone.getText().toString());
			}
		});

		txtHomeTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtils.phone(OrderDetailActivity.this, txtHomeTel.getText().toString());
			}
		});

		
		// Grab lists hide the customer contact rows and add buttons until the order is grabbed,
		// and Processing hides the time label and shows the appointment row. Other list types keep
		// the layout's defaults.
		switch (orderListType) {
		case Grab:
			grabView.setVisibility(View.VISIBLE);
			waitView.setVisibility(View.GONE);
			processingView.setVisibility(View.GONE);
			row_phone.setVisibility(View.GONE);
			row_homeTel.setVisibility(View.GONE);
			row_product.setVisibility(View.GONE);
			btnAddPhone.setVisibility(View.GONE);
			btnAddTel.setVisibility(View.GONE);
			row_otherTel.setVisibility(View.GONE);
			break;
		case Wait:
			grabView.setVisibility(View.GONE);
			waitView.setVisibility(View.VISIBLE);
			processingView.setVisibility(View.GONE);
			break;
		case Processing:
			grabView.setVisibility(View.GONE);
			waitView.setVisibility(View.GONE);
			processingView.setVisibility(View.VISIBLE);
			txtTime.setVisibility(View.GONE);
			rowLine.setVisibility(View.VISIBLE);
			rowTalkOn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// Only a signed-in user loads the detail; otherwise a login prompt is shown and the screen
		// stays empty, with the guarded buttons inactive.
		App app = (App) getApplicationContext();
		if (app.getUserInfo().isLogin()) {
			loadData();
		} else {
			ToastUtil.show(OrderDetailActivity.this, "请先登录");
		}
	}

	/**
	 * Opens the add-number dialog for a customer mobile; phoneTag 0 is what onOK later sends as
	 * phoneType.
	 */
	private void addPhone(){
		AddPhoneFragment addPhoneFragment = new AddPhoneFragment("客户手机");
		addPhoneFragment.setResultListener(this);
		addPhoneFragment.show(getSupportFragmentManager(), "0");
		// Setting the tag after show is fine because onOK runs only once the user confirms, later
		// on the main thread.
		phoneTag = 0;
	}
	
	private void addTel(){
		AddPhoneFragment addPhoneFragment = new AddPhoneFragment("家庭电话");
		addPhoneFragment.setResultListener(this);
		addPhoneFragment.show(getSupportFragmentManager(), "0");
		phoneTag = 1;
	}
	
	/**
	 * Passes the loaded detail's list of no-visit reasons to the dialog, so callers must have
	 * checked that orderDetail is non-null; the chosen reason comes back in onReasonChoosed.
	 */
	private void cancelService() {
		CancelServiceFragment cancelServiceFragment = new CancelServiceFragment();
		cancelServiceFragment.setCancelServiceFragmentInterface(this);
		Bundle args = new Bundle();
		args.putString("title", "选择取消服务原因：");
		args.putParcelableArrayList("reason", orderDetail.getNoVisitReason());
		cancelServiceFragment.setArguments(args);
		cancelServiceFragment.show(getSupportFragmentManager(), "0");
	}

	/**
	 * Only request code 1 (reject or finish) with RESULT_OK counts; the result is passed on to
	 * this screen's caller, and the current panel's action buttons are disabled and greyed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				setResult(RESULT_OK);
				if (orderListType == OrderListTypeEnum.Wait) {
					btnAccept.setEnabled(false);
					btnReject.setEnabled(false);
					btnReject.setTextColor(getResources().getColor(
							R.color.grab_text_disable_color));
					btnCancel2.setEnabled(false);
					btnCancel2.setTextColor(getResources().getColor(
							R.color.grab_text_disable_color));
				} else if (orderListType == OrderListTypeEnum.Processing) {
					btnFinish.setEnabled(false);
					btnReserve.setEnabled(false);
					btnReserve.setTextColor(getResources().getColor(
							R.color.grab_text_disable_color));
					btnCancel.setEnabled(false);
					btnCancel.setTextColor(getResources().getColor(
							R.color.grab_text_disable_color));
				}
			}
		}
	}

	/**
	 * Fetches the detail for this list type, order type and document; on failure orderDetail keeps
	 * its old value, so a first failure leaves every guarded action inactive.
	 */
	private void loadData() {
		showProgressDialog("加载服务单详情...");
		RequestUrl request = new RequestUrl();
		request.setHttps(true);
		request.setControlName("Order");
		request.setActionName("GetOrderDetail");
		request.setApiVersion("1.0");
		request.put("orderListType", orderListType.getValue());
		request.put("orderType", orderType.getValue());
		request.put("docGuid", orderID);
		getJson(request, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onError(statusCode, responseString, throwable);
				hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hideProgressDialog();
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.registerTypeAdapter(DateTime.class,
						new DateTimeAdapter()).create();
				// The DateTime adapter lets Gson parse the date4j fields, such as the appointment
				// time, in the detail.
				orderDetail = gson.fromJson(responseString,
						OrderDetailInfo.class);
				fillControl();
			}
		});
	}

	/**
	 * 0 means customer mobile and 1 means home phone; set by addPhone or addTel and sent as
	 * phoneType by onOK.
	 */
	int phoneTag = 0;

	/**
	 * Turns every action button on first, then switches reject off again when the server says the
	 * order cannot be rejected. That order matters because the later check must win.
	 */
	private void fillControl() {
		if (orderDetail != null) {
			btnGrab.setEnabled(true);
			btnAccept.setEnabled(true);
			btnReject.setEnabled(true);
			btnCancel2.setEnabled(true);
			if (!orderDetail.isCanReject()) {
				btnReject.setEnabled(false);
			}
			btnFinish.setEnabled(true);
			btnReserve.setEnabled(true);
			btnCancel.setEnabled(true);

			// Orders in the grab list always show the fixed label for grab orders rather than the
			// server's source field.
			if (orderListType == OrderListTypeEnum.Grab) {
				txtSource.setText("抢单");
			} else {
				txtSource.setText(orderDetail.getSource());
			}
			txtOrderId.setText(orderDetail.getDocNo());
			txtCustomerName.setText(orderDetail.getConsumerName());
			txtPhone.setText(orderDetail.getConsumerMobile());
			txtHomeTel.setText(orderDetail.getConsumerPhone());
			txtAddress.setText(orderDetail.getAddress());
			txtDemand.setText(orderDetail.getRemark1());
			txtProductName.setText(orderDetail.getProduct());
			txtProductType.setText(orderDetail.getProductType());
			txtDispaching.setText(orderDetail.getDispaching());

			if (orderListType == OrderListTypeEnum.Processing) {
				// date4j pattern where hh is the hour on the 24-hour clock; Processing orders are
				// expected to carry an appointment time.
				txtTalkOn.setText(orderDetail.getTalkOn().format(
						"YYYY-MM-DD hh:mm"));
				// The gallery button is added only when there are photos; it hands the photo list
				// and order type to the full-size image screen.
				if (orderDetail.getPhotos().size() > 0) {
					this.addRightMenuButton(android.R.drawable.ic_menu_gallery,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(
											OrderDetailActivity.this,
											LargeImageActivity.class);
									i.putParcelableArrayListExtra("photos",
											orderDetail.getPhotos());
									i.putExtra("OrderType",orderType.getValue());
									startActivityAnimate(i);
								}
							});
				}
			}
			// In the finished list a deletion type of 2 reuses the hidden time label to mark the
			// service as cancelled.
			if (orderListType == OrderListTypeEnum.Finsh) {
				if (orderDetail.getDelType() == 2) {
					txtTime.setVisibility(View.VISIBLE);
					txtTime.setText("已取消服务");
				}
			}
			if (orderListType == OrderListTypeEnum.Processing && !StringUtil.isNullOrEmpty(orderDetail.getTalkDesc())) {
				txtTalkOnDesc.setText(orderDetail.getTalkDesc());
				rowTalkOnDesc.setVisibility(View.VISIBLE);
			}
			// Grab orders keep extra numbers hidden until a successful grab calls displayOtherTel
			// itself.
			if(orderListType != OrderListTypeEnum.Grab){
				displayOtherTel(orderDetail.getConsumerMobile2());
			}
		}
	}
	
	/**
	 * Renders a comma-separated number list as rows of tappable text plus a call button; a null or
	 * empty string hides the whole row.
	 */
	private void displayOtherTel(String otherTel){
		if(otherTel != null && otherTel.length() > 0){
			row_otherTel.setVisibility(View.VISIBLE);
			// Clearing first makes repeated calls replace the list instead of appending
			// duplicates.
			linearOtherTel.removeAllViews();
			String[] arrConsumerMobile2 = otherTel.split(",");
			if (arrConsumerMobile2 != null && arrConsumerMobile2.length > 0) {
				// Walks the numbers from last to first, so "111,222" shows 222 above 111.
				for (int i = arrConsumerMobile2.length - 1; i >= 0; i--) {
					LinearLayout linear = new LinearLayout(this);
					LayoutParams layout = new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					linear.setLayoutParams(layout);

					TextView txtTel = new TextView(this);
					layout = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					layout.weight = 1;
					layout.gravity = Gravity.CENTER_VERTICAL;
					txtTel.setLayoutParams(layout);
					txtTel.setText(arrConsumerMobile2[i]);
					txtTel.setTextSize(16);
					txtTel.setGravity(Gravity.CENTER_VERTICAL);
					txtTel.setTextColor(Color.rgb(13, 106, 225));
					txtTel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							PhoneUtils.phone(OrderDetailActivity.this, ((TextView) v).getText().toString());
						}
					});
					linear.addView(txtTel);

					ImageButton btnTel = new ImageButton(this);
					// The button keeps its own number in its tag, so its listener dials the right
					// entry without capturing the loop index.
					btnTel.setTag(arrConsumerMobile2[i]);
					btnTel.setBackgroundResource(R.drawable.icon_phone_pressed);
					btnTel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							PhoneUtils.phone(OrderDetailActivity.this, v.getTag().toString());
						}
					});
					linear.addView(btnTel);

					linearOtherTel.addView(linear);
				}
			}
		}else{
			row_otherTel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called by the date picker with the tag that chose accept (0) or reschedule (1); any other
	 * tag does nothing.
	 */
	@Override
	public void onDateSelected(final int tag, final int year,
			final int month_of_year, final int dayOfMonth, int hourOfDay,
			int minute) {
		// 下面需要记录选择的时间，在下面报捷信息成功后写入提醒日历表中
		int f_year = year;
		// The month is written into the request as received and passed to the calendar one lower;
		// for month 3, day 7 at 9:05 the request holds "Y-03-07 09:05:00" while f_month is 2.
		int f_month = month_of_year - 1;
		int f_dayofmonth = dayOfMonth;
		int f_hour = hourOfDay;
		int f_minute = minute;
		// Seconds are always zero, and this same string is parsed again for display after success,
		// so the shown time matches what was sent.
		final String date = String.format("%d-%02d-%02d %02d:%02d:%02d", year,
				month_of_year, dayOfMonth, hourOfDay, minute, 0);
		if (tag == 0) {
			showProgressDialog("提交受理请求...");
			RequestUrl request = new RequestUrl();
			request.setHttps(true);
			request.setControlName("Order");
			request.setActionName("AcceptOrder");
			request.setApiVersion("1.0");
			request.put("orderType", orderType.getValue());
			request.put("docGuid", orderID);
			request.put("employeeID", ((App) getApplicationContext())
					.getUserInfo().getUserId());
			request.put("bespeakOn", date);
			getJson(request, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					onError(statusCode, responseString, throwable);
					hideProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					hideProgressDialog();
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.registerTypeAdapter(DateTime.class,
							new DateTimeAdapter()).create();
					MessageResult result = gson.fromJson(responseString,
							MessageResult.class);
					Toast.makeText(OrderDetailActivity.this,
							result.getMessage(), Toast.LENGTH_LONG).show();
					// A successful accept shows the appointment, saves a calendar reminder,
					// disables the Wait panel buttons and reveals the appointment rows before
					// setting the result.
					if (result.isSucess()) {
						txtTalkOn.setText(new DateTime(date)
								.format("YYYY-MM-DD hh:mm"));
						addEvent(f_year, f_month, f_dayofmonth, f_hour,
								f_minute); // 在Android默认的日历中添加时间提醒
						btnAccept.setEnabled(false);
						btnReject.setEnabled(false);
						btnReject.setTextColor(getResources().getColor(
								R.color.grab_text_disable_color));
						btnCancel2.setEnabled(false);
						btnCancel2.setTextColor(getResources().getColor(
								R.color.grab_text_disable_color));
						rowLine.setVisibility(View.VISIBLE);
						rowTalkOn.setVisibility(View.VISIBLE);
						setResult(RESULT_OK);
					}
				}

			});
		} else if (tag == 1) {
			showProgressDialog("提交另约请求...");
			RequestUrl request = new RequestUrl();
			request.setHttps(true);
			request.setControlName("Order");
			request.setActionName("ChangeReservation");
			request.setApiVersion("1.0");
			request.put("orderType", orderType.getValue());
			request.put("docGuid", orderID);
			request.put("employeeID", ((App) getApplicationContext())
					.getUserInfo().getUserId());
			request.put("bespeakOn", date);
			getJson(request, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					onError(statusCode, responseString, throwable);
					hideProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					hideProgressDialog();
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.registerTypeAdapter(DateTime.class,
							new DateTimeAdapter()).create();
					MessageResult result = gson.fromJson(responseString,
							MessageResult.class);
					Toast.makeText(OrderDetailActivity.this,
							result.getMessage(), Toast.LENGTH_LONG).show();
					// A successful reschedule only refreshes the reminder and the shown time; the
					// Processing buttons stay enabled for further changes.
					if (result.isSucess()) {
						// 在Android默认的日历中添加时间提醒
						addEvent(f_year, f_month, f_dayofmonth, f_hour,
								f_minute);
						txtTalkOn.setText(new DateTime(date)
								.format("YYYY-MM-DD hh:mm"));
					}
				}

			});
		}
	}

	/**
	 * Clears any calendar event recorded for this order ID before inserting the new one, so a
	 * reschedule replaces the reminder. The title holds the customer's name, install or repair,
	 * and the order number.
	 */
	private void addEvent(int year, int month_of_year, int dayOfMonth,
			int hourOfDay, int minute) {
		// Any calendar failure is swallowed, so it never undoes or reports against the server
		// change that already succeeded.
		try {
			
			CalanderUtil.deleteEventIdByOrderId(this,orderID);
			
			String title = "预约"
					+ orderDetail.getConsumerName()
					+ ((orderType == OrderTypeEnum.Install) ? "进行安装" : "进行维修")
					+ "，订单号:" + orderDetail.getDocNo();
			CalanderUtil.insertEvent(this, orderID,title,
					year, month_of_year, dayOfMonth, hourOfDay, minute);
			
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause in pairs, so both lifecycle methods
		// forward to it.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Hardware back and the action bar back in goBack behave the same: a screen opened from a
	 * notification goes to the app instead of closing.
	 */
	@Override
	public void onBackPressed() {
		if (fromNotification) {
			AppUtil.openApp(this);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void goBack() {
		if (fromNotification) {
			AppUtil.openApp(this);
			finish();
		} else {
			super.goBack();
		}
	}

	/**
	 * Posts the chosen cause, reason and remark as a JSON CancelInfo body to CancelService3, with
	 * the order ID sent under orderID rather than docGuid.
	 */
	@Override
	public void onReasonChoosed(String closedCause, String reason, String remark) {
		showProgressDialog("正在取消服务...");
		final RequestUrl request = new RequestUrl();
		request.setHttps(true);
		request.setControlName("Order");
		request.setActionName("CancelService3");
		request.setApiVersion("1.0");
		request.put("orderType", orderType.getValue());
		request.put("orderID", orderID);
		request.put("employeeID",
				((App) getApplicationContext()).getUserInfo().getUserId());

		CancelInfo cancelInfo = new CancelInfo();
		cancelInfo.setClosedCause(closedCause);
		cancelInfo.setReason(reason);
		cancelInfo.setRemark(remark);

		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.registerTypeAdapter(DateTime.class,
				new DateTimeAdapter()).create();
		final String json = gson.toJson(cancelInfo);

		postJson(request, json, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				hideProgressDialog();
				onError(statusCode, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hideProgressDialog();
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.registerTypeAdapter(DateTime.class,
						new DateTimeAdapter()).create();
				final MessageResult result = gson.fromJson(responseString,
						MessageResult.class);
				// Success disables every action button in both panels regardless of list type;
				// RESULT_OK is set only when the user taps the dialog's confirm button.
				if (result.isSucess()) {
					btnFinish.setEnabled(false);
					btnReserve.setEnabled(false);
					btnReserve.setTextColor(getResources().getColor(
							R.color.grab_text_disable_color));
					btnCancel.setEnabled(false);
					btnCancel.setTextColor(getResources().getColor(
							R.color.grab_text_disable_color));
					btnAccept.setEnabled(false);
					btnReject.setEnabled(false);
					btnReject.setTextColor(getResources().getColor(
							R.color.grab_text_disable_color));
					btnCancel2.setEnabled(false);
					btnCancel2.setTextColor(getResources().getColor(
							R.color.grab_text_disable_color));
					AlertDialog ad = new AlertDialog.Builder(
							OrderDetailActivity.this)
							.setMessage(result.getMessage())
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											setResult(RESULT_OK);
										}
									})
							.setTitle("提示")
							.setIcon(android.R.drawable.ic_dialog_info).create();
					ad.show();
				} else {
					Toast.makeText(OrderDetailActivity.this,
							result.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/**
	 * Confirmation from the add-number dialog; sends the new number with phoneTag as its type plus
	 * the loaded consumer GUID, so orderDetail must already be loaded.
	 */
	@Override
	public void onOK(final String tel) { // 添加联系电话
		showProgressDialog("添加联系电话...");
		final RequestUrl request = new RequestUrl();
		request.setHttps(true);
		request.setControlName("User");
		request.setActionName("AddPhone");
		request.setApiVersion("1.0");
		request.put("consumerGuid", orderDetail.getConsumerGuid());
		request.put("orderType", orderType.getValue());
		request.put("orderID", orderID);
		request.put("phoneType", phoneTag);
		request.put("phone", tel);
		request.put("employeeID", ((App) getApplicationContext()).getUserInfo().getUserId());
		getJson(request, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onError(statusCode, responseString, throwable);
				hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hideProgressDialog();
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.registerTypeAdapter(DateTime.class,
						new DateTimeAdapter()).create();
				AddTelMessageResult result = gson.fromJson(responseString,
						AddTelMessageResult.class);
				if (result.isSucess()) {
					AlertDialog ad = new AlertDialog.Builder(
							OrderDetailActivity.this)
							.setMessage(result.getMessage())
							.setPositiveButton("确定",	
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setTitle("提示")
							.setIcon(android.R.drawable.ic_dialog_info).create();
					ad.show();
					// The server's addPhone string rebuilds the extra-number list for either phone
					// type; the main mobile and home phone fields are left as they were.
					displayOtherTel(result.getAddPhone());
				} else {
					Toast.makeText(OrderDetailActivity.this,result.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

		});

	}

	/**
	 * Closing a dialog without choosing needs no action here, because nothing was sent or changed
	 * before confirmation.
	 */
	@Override
	public void onCancel() {
	}

}
