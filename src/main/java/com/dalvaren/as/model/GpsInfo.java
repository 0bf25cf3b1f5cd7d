/*
 * Write-only position report: who reports it (user type and employee id) and a latitude and
 * longitude as doubles. Both coordinates stay 0 when no setter is called.
 */
package com.dalvaren.as.model;

import com.dalvaren.as.enumerate.UserTypeEnum;

/**
 * 上传的位置。UserType is written as its int value through UserTypeAdapter.
 */
public class GpsInfo {
	private UserTypeEnum UserType;
	private String EmployeeID;
	private double Latitude;
	private double Longitude;

	public void setUserType(UserTypeEnum userType) {
		UserType = userType;
	}

	public void setEmployeeID(String employeeID) {
		EmployeeID = employeeID;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
}
