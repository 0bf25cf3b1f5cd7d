/*
 * Stores one latitude and longitude pair per app id, with stamps. OrderImageLocation.saveLocation
 * reads the row for Config.AppId through single() and copies its coordinates.
 */
package com.dalvaren.as.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import hirondelle.date4j.DateTime;

public class AppLocation extends Model {

	@Column(name="AppId")
	public String AppId;
	
	@Column(name="Latitude")
	public double Latitude;
	
	@Column(name="Longitude")
	public double Longitude;
	
	@Column(name="CreateOn")
	public DateTime CreateOn;

	@Column(name="ModifyOn")
	public DateTime ModifyOn;

	public static AppLocation single(String AppId) {
		// The result is null when no row has this AppId, and saveLocation checks for that before
		// it copies anything.
		return new Select().from(AppLocation.class).where("AppId = ? ", AppId).executeSingle();
	}
	
}
