/*
 * Read-only pair of doubles with no setters; both are 0 unless filled when the object is
 * deserialized.
 */
package com.dalvaren.as.model;

import java.io.Serializable;

/**
 * 经纬度 of the service organization or of where the photos were taken. 0 means unknown.
 */
public class OrganizationLatLng implements Serializable {

	private static final long serialVersionUID = -2384412097813453516L;

	private double Latitude;
	private double Longitude;

	public double getLatitude() {
		return Latitude;
	}

	public double getLongitude() {
		return Longitude;
	}
}
