/*
 * Stores a location for each order id and type. The latitude and longitude are copied from the
 * AppLocation row for this app at the moment saveLocation runs. single() finds the existing row.
 * saveLocation either creates a row and sets CreateOn, or updates the found row and sets ModifyOn,
 * and then takes fresh coordinates.
 */
package com.dalvaren.as.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.dalvaren.as.enumerate.OrderTypeEnum;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

public class OrderImageLocation extends Model {
	@Column(name = "OrderId")
	public String OrderId;

	@Column(name = "OrderType")
	public OrderTypeEnum OrderType;

	@Column(name = "Latitude")
	public double Latitude;

	@Column(name = "Longitude")
	public double Longitude;

	@Column(name = "CreateOn")
	public DateTime CreateOn;

	@Column(name = "ModifyOn")
	public DateTime ModifyOn;

	public static OrderImageLocation single(String orderID,
			OrderTypeEnum orderType) {
		return new Select().from(OrderImageLocation.class)
				.where("OrderId = ? and OrderType= ?", orderID, orderType.getValue())
				.executeSingle();
	}

	/**
	 * Inserts or updates the one row for this order and type, then copies coordinates from the
	 * AppLocation row with AppId Config.AppId.
	 */
	public static void saveLocation(String orderID, OrderTypeEnum orderType) {
		OrderImageLocation i = OrderImageLocation.single(orderID, orderType);
		if (i == null) {
			i = new OrderImageLocation();
			i.OrderId = orderID;
			i.OrderType = orderType;
			i.CreateOn = DateTime.now(TimeZone.getTimeZone("GMT+0800"));
		} else {
			i.ModifyOn = DateTime.now(TimeZone.getTimeZone("GMT+0800"));
		}
		// 这里是取经纬度。
		AppLocation loc = AppLocation.single(com.dalvaren.as.Config.AppId);
		// Without an AppLocation row the coordinates are left as they were. A new row keeps 0.0
		// and 0.0, and an existing row keeps its earlier values.
		if (loc != null) {
			i.Latitude = loc.Latitude;
			i.Longitude = loc.Longitude;
		}
		// save() inserts the new row or updates the one that single() found.
		i.save();
	}

}
