/*
 * Holds the full detail of one order: document identifiers, consumer contacts, address, product,
 * remarks, dispatching data, a list of DicItemInfo entries, the photo list, and the talk time and
 * description. Every member is a private field read and written through its own getter and setter
 * with no checks, so a reference field stays null until set and the int and boolean fields start
 * at 0 and false.
 */
package com.dalvaren.as.model;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

public class OrderDetailInfo {
	private String DocGuid;
	private String DocNo;
	private String ConsumerName;
	private String ConsumerMobile;
	private String ConsumerPhone;
	private String Address;
	private String Product;
	private String Remark1;
	private String Source;
	private String ProductType;
	private String CityName;
	private String Dispaching;
	/**
	 * The setter stores the given list itself rather than a copy, so later changes to that list
	 * show through this object.
	 */
	private ArrayList<DicItemInfo> NoVisitReason;
	private String ConsumerGuid;
	/**
	 * Read through isCanReject, the boolean getter form, rather than through a get method.
	 */
	private boolean CanReject;
	/**
	 * Held as a date4j DateTime rather than a string, so callers get a typed date value or null.
	 */
	private DateTime TalkOn;
	private String TalkDesc;
	private String ConsumerMobile2;
	/**
	 * Entries are PhotoInfo objects, which are Parcelable, so each one can also be passed on its
	 * own through a Parcel.
	 */
	private ArrayList<PhotoInfo> Photos;
	/**
	 * ID is declared after its accessors; field order has no effect on how these methods work.
	 */
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	private int ID;
	//零多专区分
	private int DelType;
	//抢单与普通地址分
	private  int Snatch;
	public int getSnatch() {
		return Snatch;
	}
	public void setSnatch(int snatch) {
		Snatch = snatch;
	}
	public int getDelType() {
		return DelType;
	}
	public void setDelType(int delType) {
		DelType = delType;
	}
	public String getProductType() {
		return ProductType;
	}
	public void setProductType(String productType) {
		ProductType = productType;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public String getDispaching() {
		return Dispaching;
	}
	public void setDispaching(String dispaching) {
		Dispaching = dispaching;
	}
	public ArrayList<DicItemInfo> getNoVisitReason() {
		return NoVisitReason;
	}
	public void setNoVisitReason(ArrayList<DicItemInfo> noVisitReason) {
		NoVisitReason = noVisitReason;
	}
	public String getConsumerGuid() {
		return ConsumerGuid;
	}
	public void setConsumerGuid(String consumerGuid) {
		ConsumerGuid = consumerGuid;
	}
	public boolean isCanReject() {
		return CanReject;
	}
	public void setCanReject(boolean canReject) {
		CanReject = canReject;
	}
	public DateTime getTalkOn() {
		return TalkOn;
	}
	public void setTalkOn(DateTime talkOn) {
		TalkOn = talkOn;
	}
	public String getTalkDesc() {
		return TalkDesc;
	}
	public void setTalkDesc(String talkDesc) {
		TalkDesc = talkDesc;
	}
	public String getConsumerMobile2() {
		return ConsumerMobile2;
	}
	public void setConsumerMobile2(String consumerMobile2) {
		ConsumerMobile2 = consumerMobile2;
	}
	public ArrayList<PhotoInfo> getPhotos() {
		return Photos;
	}
	public void setPhotos(ArrayList<PhotoInfo> photos) {
		Photos = photos;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public String getDocGuid() {
		return DocGuid;
	}
	public void setDocGuid(String docGuid) {
		DocGuid = docGuid;
	}
	public String getDocNo() {
		return DocNo;
	}
	public void setDocNo(String docNo) {
		DocNo = docNo;
	}
	public String getConsumerName() {
		return ConsumerName;
	}
	public void setConsumerName(String consumerName) {
		ConsumerName = consumerName;
	}
	public String getConsumerMobile() {
		return ConsumerMobile;
	}
	public void setConsumerMobile(String consumerMobile) {
		ConsumerMobile = consumerMobile;
	}
	public String getConsumerPhone() {
		return ConsumerPhone;
	}
	public void setConsumerPhone(String consumerPhone) {
		ConsumerPhone = consumerPhone;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getRemark1() {
		return Remark1;
	}
	public void setRemark1(String remark1) {
		Remark1 = remark1;
	}
	public String getProduct() {
		return Product;
	}
	public void setProduct(String product) {
		Product = product;
	}
	
}
