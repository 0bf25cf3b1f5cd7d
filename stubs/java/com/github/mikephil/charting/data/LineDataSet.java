/* Stand-in for MPAndroidChart 1.7's LineDataSet: the entries of one line, its label and how it is drawn. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
	private final List<Entry> yVals;
	private final String label;
	private int color = Color.BLACK;
	private int circleColor = Color.BLACK;
	private float lineWidth = 1f;
	private float circleSize = 4f;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	/** In dp. */
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getCircleSize() {
		return circleSize;
	}

	/** Radius in dp; 0 draws no circles. */
	public void setCircleSize(float circleSize) {
		this.circleSize = circleSize;
	}
}
