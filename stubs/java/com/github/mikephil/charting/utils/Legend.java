/* Stand-in for MPAndroidChart 1.7's Legend: colour and size of the legend text under the chart. */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class Legend {
	private int textColor = Color.BLACK;
	private float textSize = 9f;

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	/** In dp. */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
}
