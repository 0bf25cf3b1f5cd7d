/*
 * Collects a reason for rejecting an order and submits it. The caller passes the list type, order
 * type and order id as intent extras, and the first two default to Grab and Install. The 提交 button
 * requires a non-blank remark, then posts it as RemarkInfo JSON to Order/RejectOrder along with
 * those identifiers and the employee id. When MessageResult reports success, a dialog shows the
 * server message and its confirm button returns RESULT_OK; otherwise the message is shown as a
 * toast.
 */
package com.dalvaren.as.activity.service.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.App;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.enumerate.OrderListTypeEnum;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.model.MessageResult;
import com.dalvaren.as.model.RemarkInfo;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import org.apache.http.Header;

public class RejectOrderActivity extends BaseActionBarActivity {
	EditText editRemark;
	OrderListTypeEnum orderListType;
	OrderTypeEnum orderType;
	String orderID;
	/**
	 * Extra keys the calling screen uses to pass the list type, order type and order id.
	 */
	public static final String P_ORDER_LIST_TYPE = "OrderListType";
	public static final String P_ORDER_TYPE = "OrderType";
	public static final String P_ORDER_ID = "OrderID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reject_order);

		orderListType = OrderListTypeEnum.valueOf(getIntent().getIntExtra(
				P_ORDER_LIST_TYPE, OrderListTypeEnum.Grab.getValue()));
		orderType = OrderTypeEnum.valueOf(getIntent().getIntExtra(P_ORDER_TYPE,
				OrderTypeEnum.Install.getValue()));
		// The order id has no default and is null when the extra is absent.
		orderID = getIntent().getStringExtra(P_ORDER_ID);
		addRightMenuTextButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A remark of only whitespace counts as empty, and the trimmed text is what gets
				// sent.
				if (editRemark.getText().toString().trim().length() == 0) {
					Toast.makeText(RejectOrderActivity.this, "请输入退单原因",
							Toast.LENGTH_LONG).show();
					return;
				}
				showProgressDialog("退单中...");
				final RequestUrl request = new RequestUrl();
				request.setHttps(false);
				request.setControlName("Order");
				request.setActionName("RejectOrder");
				request.setApiVersion("1.0");
				// The identifiers travel as request parameters, and the remark goes in the JSON
				// body.
				request.put("orderListType", orderListType.getValue());
				request.put("orderType", orderType.getValue());
				request.put("docGuid", orderID);
				request.put("employeeID",
						((App) getApplicationContext()).getUserInfo()
								.getUserId());
				RemarkInfo remarkInfo = new RemarkInfo();
				remarkInfo.setRemark(editRemark.getText().toString().trim());
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.registerTypeAdapter(DateTime.class,
						new DateTimeAdapter()).create();
				String json = gson.toJson(remarkInfo);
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
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.registerTypeAdapter(DateTime.class,
								new DateTimeAdapter()).create();
						MessageResult result = gson.fromJson(responseString,
								MessageResult.class);
						// The screen closes only after success is reported and the dialog is
						// confirmed; on failure it stays open so the remark can be resubmitted.
						if (result.isSucess()) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									RejectOrderActivity.this)
									.setMessage(result.getMessage())
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// RESULT_OK is set only from the confirm button;
													// leaving the dialog any other way sets no result
													// here.
													setResult(RESULT_OK);
													finish();
												}
											}).setTitle("提示")
									.setIcon(android.R.drawable.ic_dialog_info)
									.create();
							alertDialog.show();
						} else {
							Toast.makeText(RejectOrderActivity.this,
									result.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					}
				});
			}
		});
		// editRemark is read only inside the click handler, which runs after onCreate has assigned
		// it here.
		editRemark = (EditText) findViewById(R.id.editRemark);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session, which onPause closes.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
