/*
 * Keeps the arrow image and the name, price, quantity and part code text views of one repair
 * materials row behind getters and setters. Each is null until set.
 */
package com.dalvaren.as.model.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class RepairMaterialsItemHolder {
	private ImageView imgArrow;
	private TextView txtName;// 标题
	private TextView txtPrices;// 价格
	private TextView txtNum;//数量
	/**
	 * This is the one view this holder adds to the otherwise identical set of fields in
	 * InstallMaterialsItemHolder.
	 */
	private TextView txtID;//配件代号

	public ImageView getImgArrow() {
		return imgArrow;
	}

	public void setImgArrow(ImageView imgArrow) {
		this.imgArrow = imgArrow;
	}

	public TextView getTxtName() {
		return txtName;
	}

	public void setTxtName(TextView txtName) {
		this.txtName = txtName;
	}

	public TextView getTxtPrices() {
		return txtPrices;
	}

	public void setTxtPrices(TextView txtPrices) {
		this.txtPrices = txtPrices;
	}

	public TextView getTxtNum() {
		return txtNum;
	}

	public void setTxtNum(TextView txtNum) {
		this.txtNum = txtNum;
	}

	public TextView getTxtID() {
		return txtID;
	}

	public void setTxtID(TextView txtID) {
		this.txtID = txtID;
	}

}
