/*
 * Plain holder of the three TextView references of one product row. It keeps whatever views are
 * set, including null, and does no lookup itself.
 */
package com.dalvaren.as.model.holder;

import android.widget.TextView;

/**
 * Widgets of one product row: specs, name and type.
 */
public class ProductItemHolder {
	private TextView txtSpecs;
	private TextView txtName;
	private TextView txtType;

	public TextView getTxtSpecs() {
		return txtSpecs;
	}

	public void setTxtSpecs(TextView txtSpecs) {
		this.txtSpecs = txtSpecs;
	}

	public TextView getTxtName() {
		return txtName;
	}

	public void setTxtName(TextView txtName) {
		this.txtName = txtName;
	}

	public TextView getTxtType() {
		return txtType;
	}

	public void setTxtType(TextView txtType) {
		this.txtType = txtType;
	}
}
