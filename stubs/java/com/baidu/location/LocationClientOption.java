/* Stand-in for the Baidu location SDK's LocationClientOption: only the scan span matters to the stand-in client. */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan;

	public void setLocationMode(LocationMode mode) {
		// the stand-in always asks Android's LocationManager
	}

	public void setCoorType(String coorType) {
		// positions are handed on as Android gives them
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		// the stand-in has no address lookup
	}
}
