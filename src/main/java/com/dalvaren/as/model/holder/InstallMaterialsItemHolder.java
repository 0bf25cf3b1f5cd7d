/*
 * Keeps the arrow image and the name, price and quantity text views of one materials row, each
 * behind a getter and setter, and all null until set. The fields match RepairMaterialsItemHolder
 * except that this class has no txtID.
 */
package com.dalvaren.as.model.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class InstallMaterialsItemHolder {
	private ImageView imgArrow;
	private TextView txtName;// 标题
	private TextView txtPrices;// 价格
	private TextView txtNum;//数量

	public TextView getTxtNum() {
		return txtNum;
	}

	public void setTxtNum(TextView txtNum) {
		this.txtNum = txtNum;
	}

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

}
