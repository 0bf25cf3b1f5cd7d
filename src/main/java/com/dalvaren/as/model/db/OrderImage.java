/*
 * Links image files on disk to orders: each row joins an order id, an order type and a tag to one
 * file path. single() finds the row for that three-part key. count() checks which stored paths
 * still exist. delegeImage() removes both the file and the row. saveImage() keeps one row per key
 * and deletes the file it replaces. These helpers keep rows and files in step; a row saved
 * directly gets none of this file handling.
 */
package com.dalvaren.as.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.dalvaren.as.enumerate.OrderTypeEnum;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

public class OrderImage extends Model{

	@Column(name="OrderId")
	public String OrderId;
	
	/**
	 * Queries compare this column with orderType.getValue(), which is the integer that
	 * UtilOrderTypeSerializer writes.
	 */
	@Column(name="OrderType")
	public OrderTypeEnum OrderType;
	
	@Column(name="Path")
	public String Path;
	
	@Column(name="Tag")
	public String Tag;
	
	@Column(name="CreateOn")
	public DateTime CreateOn;

	@Column(name="ModifyOn")
	public DateTime ModifyOn;

	public static OrderImage single(String orderID, OrderTypeEnum orderType,
			String tag) {
		// orderType must not be null, because getValue() is called on it before the query runs.
		return new Select().from(OrderImage.class).where("OrderId = ? and OrderType= ? and Tag= ?", orderID, orderType.getValue(), tag).executeSingle();
	}
	
	public static int count(String orderID, OrderTypeEnum orderType){
		// Only rows whose file still exists are counted. For example, three rows with one file
		// deleted from disk gives 2.
		int ret = 0;
		List<OrderImage> images = new Select().from(OrderImage.class).where("OrderId = ? and OrderType= ?", orderID, orderType.getValue()).execute();
		for (OrderImage i : images) {
			File file = new File(i.Path);
	    	if (file.exists()){
	    		ret++;
	    	}
		}
		return ret;
	}

	public static void delegeImage(String orderID, OrderTypeEnum orderType, String tag) {
		OrderImage i = single( orderID,  orderType,  tag);
    	if (i != null){
    		File file = new File(i.Path);
	    	if (file.exists()){
	    		file.delete();
	    	}
			// The row is removed even when its file was already gone, so a stale row can be
			// cleared this way.
			i.delete();
    	}
	}
	
	/**
	 * Inserts or updates the single image keyed by order, type and tag. On update, the old file is
	 * deleted from disk before Path is replaced, unless it is the new file itself.
	 */
	public static void saveImage(String orderID, OrderTypeEnum orderType,
			String path, String tag) {
		OrderImage i = OrderImage.single(orderID, orderType, tag);
		if (i == null){
			i = new OrderImage();
			i.OrderId = orderID;
			i.OrderType = orderType;
			i.Path = path;
			i.Tag = tag;
			i.CreateOn = DateTime.now(TimeZone.getTimeZone("GMT+0800"));  
		}else{
			File file = new File(i.Path);
	    	// The delete is skipped when the path is unchanged, so saving the same file again does
	    	// not erase it.
	    	if (file.exists() && !i.Path.equals(path)){
	    		file.delete();
	    	}
			i.Path = path;
			i.ModifyOn = DateTime.now(TimeZone.getTimeZone("GMT+0800"));  
		}
		i.save();
	}
	
}
