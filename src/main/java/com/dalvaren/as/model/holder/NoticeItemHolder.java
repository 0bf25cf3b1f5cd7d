/*
 * Keeps the read-state image, the title and the date views of one notice row behind getters and
 * setters. The class sets nothing itself, so each view is null until its setter is called.
 */
package com.dalvaren.as.model.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class NoticeItemHolder {
	private ImageView imgRead;
	private TextView txtTitle;
	private TextView txtDate;

	public ImageView getImgRead() {
		return imgRead;
	}

	public void setImgRead(ImageView imgRead) {
		this.imgRead = imgRead;
	}

	public TextView getTxtTitle() {
		return txtTitle;
	}

	public void setTxtTitle(TextView txtTitle) {
		this.txtTitle = txtTitle;
	}

	public TextView getTxtDate() {
		return txtDate;
	}

	public void setTxtDate(TextView txtDate) {
		this.txtDate = txtDate;
	}
}
