/* Stand-in for the Baidu location SDK's BDLocation: one fix taken from Android's LocationManager. Loc type 61 is a
 * GPS fix, 161 a network fix (the SDK's success codes); the address fields stay empty. */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getStreet() {
		return "";
	}
}
