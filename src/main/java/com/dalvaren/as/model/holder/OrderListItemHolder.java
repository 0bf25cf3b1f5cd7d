/*
 * Keeps every view of one order list row. The text views hold time, order id, type, customer,
 * source, phone, address, flow number, booking time, reminder and product type, and table rows
 * surround some of them. Because a TableRow is held apart from its text view, a caller can show or
 * hide a whole line, label included, instead of just clearing the value. The class only stores
 * references and sets no text or visibility itself.
 */
package com.dalvaren.as.model.holder;

import android.widget.TableRow;
import android.widget.TextView;

public class OrderListItemHolder {

	private TextView txtTime;// 时间
	private TextView txtOrderID;// 工单单号
	private TextView txtOrderType;// 工单类型
	private TextView txtCustomerName;// 用户名称
	private TextView txtSource;// 客户来源
	private TextView txtPhone;// 电话
	private TextView txtAddress;// 地址
	private TextView txtFlow;// 工单流水号
	private TextView txtBespeakOn;// 客户预约时间

	/**
	 * Row fields pair by name with text views: bespeakOn, phone and flow here, reminder and
	 * productType next, and source after that. Time, order id, type, customer name and address
	 * have no row field, so only their text views can be changed.
	 */
	private TableRow row_bespeakOn;// 客户预约时间行
	private TableRow row_phone;// 电话行
	private TableRow row_flow;// 工单流水号行

	private TableRow row_reminder; //留言行
	private TableRow row_productType; //产品类型行

	/**
	 * row_source sits in this group, while its text view txtSource is declared above with the
	 * other text views.
	 */
	private TableRow row_source; //用户来源行
	private TextView txtReminder; //留言
	private TextView txtProductType; //产品类型

	/**
	 * The accessors are not in field order. Each pair only reads or writes its own single field.
	 */
	public TableRow getRow_productType() {
		return row_productType;
	}

	public void setRow_productType(TableRow row_productType) {
		this.row_productType = row_productType;
	}

	public TextView getTxtProductType() {
		return txtProductType;
	}

	public void setTxtProductType(TextView txtProductType) {
		this.txtProductType = txtProductType;
	}

	public TableRow getRow_reminder() {
		return row_reminder;
	}

	public void setRow_reminder(TableRow row_reminder) {
		this.row_reminder = row_reminder;
	}

	public TextView getTxtReminder() {
		return txtReminder;
	}

	public void setTxtReminder(TextView txtReminder) {
		this.txtReminder = txtReminder;
	}

	public TableRow getRow_bespeakOn() {
		return row_bespeakOn;
	}

	public void setRow_bespeakOn(TableRow row_bespeakOn) {
		this.row_bespeakOn = row_bespeakOn;
	}

	public TextView getTxtBespeakOn() {
		return txtBespeakOn;
	}

	public void setTxtBespeakOn(TextView txtBespeakOn) {
		this.txtBespeakOn = txtBespeakOn;
	}

	public TableRow getRow_phone() {
		return row_phone;
	}

	public void setRow_phone(TableRow row_phone) {
		this.row_phone = row_phone;
	}

	public TableRow getRow_flow() {
		return row_flow;
	}

	public void setRow_flow(TableRow row_flow) {
		this.row_flow = row_flow;
	}

	public TextView getTxtFlow() {
		return txtFlow;
	}

	public void setTxtFlow(TextView txtFlow) {
		this.txtFlow = txtFlow;
	}

	public TextView getTxtAddress() {
		return txtAddress;
	}

	public void setTxtAddress(TextView txtAddress) {
		this.txtAddress = txtAddress;
	}

	public TextView getTxtPhone() {
		return txtPhone;
	}

	public void setTxtPhone(TextView txtPhone) {
		this.txtPhone = txtPhone;
	}

	public TextView getTxtCustomerName() {
		return txtCustomerName;
	}

	public void setTxtCustomerName(TextView txtCustomerName) {
		this.txtCustomerName = txtCustomerName;
	}

	public TextView getTxtSource() {
		return txtSource;
	}

	public void setTxtSource(TextView txtSource) {
		this.txtSource = txtSource;
	}

	public TextView getTxtTime() {
		return txtTime;
	}

	public void setTxtTime(TextView txtTime) {
		this.txtTime = txtTime;
	}

	public TextView getTxtOrderID() {
		return txtOrderID;
	}

	public void setTxtOrderID(TextView txtOrderID) {
		this.txtOrderID = txtOrderID;
	}

	public TextView getTxtOrderType() {
		return txtOrderType;
	}

	public void setTxtOrderType(TextView txtOrderType) {
		this.txtOrderType = txtOrderType;
	}

	public TableRow getRow_source() {
		return row_source;
	}

	public void setRow_source(TableRow row_source) {
		this.row_source = row_source;
	}

}
