/* Stand-in for MPAndroidChart 1.7's XLabels: where the chart writes its x labels. */
package com.github.mikephil.charting.utils;

public class XLabels {
	public enum XLabelPosition {
		BOTTOM
	}

	public void setPosition(XLabelPosition position) {
		// the stand-in chart writes its x labels at the bottom only
	}
}
