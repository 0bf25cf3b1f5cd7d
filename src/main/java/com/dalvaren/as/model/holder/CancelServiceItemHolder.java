/*
 * Keeps the radio button and title text view of one list row behind getters and setters. Both are
 * null until set.
 */
package com.dalvaren.as.model.holder;

import android.widget.RadioButton;
import android.widget.TextView;

public class CancelServiceItemHolder {
	private RadioButton radioButton;
	private TextView txtTitle;

	public RadioButton getRadioButton() {
		return radioButton;
	}

	public void setRadioButton(RadioButton radioButton) {
		this.radioButton = radioButton;
	}

	public TextView getTxtTitle() {
		return txtTitle;
	}

	public void setTxtTitle(TextView txtTitle) {
		this.txtTitle = txtTitle;
	}
}
