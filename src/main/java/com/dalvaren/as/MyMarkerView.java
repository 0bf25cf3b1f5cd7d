/*
 * Chart marker whose text shows the selected entry's value; the offsets below place it relative to
 * the touched point.
 */
package com.dalvaren.as;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;

/**
 * Chart marker showing the value of the selected entry, centred above it.
 */
public class MyMarkerView extends MarkerView {

	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, int dataSetIndex) {
		tvContent.setText(String.valueOf(e.getVal()));
	}

	@Override
	public int getXOffset() {
		// For a marker 120 pixels wide this gives -60, which centres it horizontally on the point.
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset() {
		return -getHeight();
	}
}
