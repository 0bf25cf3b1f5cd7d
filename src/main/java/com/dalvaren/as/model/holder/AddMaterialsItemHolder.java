/*
 * Bundles the views of one materials list row, plus a part guid and an appearance flag, behind
 * plain getters and setters. No constructor fills anything, so each field is null or false until
 * its setter runs.
 */
package com.dalvaren.as.model.holder;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class AddMaterialsItemHolder {
	/**
	 * These fields have default access, unlike the private fields of the other holders, so classes
	 * in this package can read and write them without the accessors.
	 */
	boolean appearance;
	/**
	 * This is stored next to the views so the part a row shows can be read from the holder alone.
	 * It is null until setPartGuid is called.
	 */
	String partGuid;
	TextView txtCode;//配件编码
	TextView txtInventory;//库存数量
	TextView txtName;//配件名称
	TextView txtPrice;//配件单价
	EditText editPrice;//配件最后售价
	EditText editNum;//实收数量
	EditText editAvailableQTY;//可用数量
	/**
	 * Two selection views are kept, an image and a check box. Each has its own getter and setter,
	 * and neither is updated from the other here.
	 */
	ImageView imvSelected;//选中图片
	CheckBox chkSelected;//选中项
	
	
	public String getPartGuid() {
		return partGuid;
	}

	public void setPartGuid(String partGuid) {
		this.partGuid = partGuid;
	}

	public boolean getAppearance(){
		return appearance;
	}
	
	public void setAppearance(boolean appearance){
		this.appearance = appearance;
	}
	
	public EditText getEditPrice() {
		return editPrice;
	}

	public void setEditPrice(EditText editPrice) {
		this.editPrice = editPrice;
	}

	public CheckBox getChkSelected() {
		return chkSelected;
	}

	public void setChkSelected(CheckBox chkSelected) {
		this.chkSelected = chkSelected;
	}

	public TextView getTxtCode() {
		return txtCode;
	}
	
	public void setTxtCode(TextView txtCode) {
		this.txtCode = txtCode;
	}
	
	public TextView getTxtName() {
		return txtName;
	}
	
	public void setTxtName(TextView txtName) {
		this.txtName = txtName;
	}
	
	public TextView getTxtPrice() {
		return txtPrice;
	}
	
	public void setTxtPrice(TextView txtPrice) {
		this.txtPrice = txtPrice;
	}
	public EditText getEditNum() {
		return editNum;
	}
	
	public void setEditNum(EditText editNum) {
		this.editNum = editNum;
	}
	
	public EditText getEditAvailableQTY() {
		return editAvailableQTY;
	}

	public void setEditAvailableQTY(EditText editAvailableQTY) {
		this.editAvailableQTY = editAvailableQTY;
	}
	
	public ImageView getImvSelected() {
		return imvSelected;
	}

	public void setImvSelected(ImageView imvSelected) {
		this.imvSelected = imvSelected;
	}

	public TextView getTxtInventory() {
		return txtInventory;
	}

	public void setTxtInventory(TextView txtInventory) {
		this.txtInventory = txtInventory;
	}

}
