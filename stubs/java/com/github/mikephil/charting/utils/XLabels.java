/* Stand-in for MPAndroidChart 1.7's XLabels: where the chart writes its x labels. */
package com.github.mikephil.charting.utils;

public class XLabels {
	public enum XLabelPosition {
		BOTTOM
	}

	private XLabelPosition position = XLabelPosition.BOTTOM;

	public XLabelPosition getPosition() {
		return position;
	}

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}
}
