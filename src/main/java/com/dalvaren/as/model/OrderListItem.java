/*
 * Represents one row of an order list, holding order and consumer identifiers, address, path,
 * source, booking time and product type. It implements Serializable so a row can be written with
 * Java serialization, and serialVersionUID is pinned so the serialized form keeps matching this
 * class.
 */
package com.dalvaren.as.model;

import hirondelle.date4j.DateTime;

import java.io.Serializable;

public class OrderListItem implements Serializable {

	private String DocGuid;
	private String DocNo;
	private String ConsumerName;
	private String ConsumerMobile;
	private String Address;
	private String Path;
	private String Source;
	private String ConsumerPhone;
	/**
	 * BespeakOn is serialized along with the other non-transient fields, so its DateTime type must
	 * also be serializable for writing a row to succeed.
	 */
	private DateTime BespeakOn;
	private String ProductBigType;
	public String getProductBigType() {
		return ProductBigType;
	}

	public void setProductBigType(String productBigType) {
		ProductBigType = productBigType;
	}

	/**
	 * reminder is an int, so it reads 0 until setReminder is called.
	 */
	private int reminder;
	//抢单与普通地址分
	public int snatch;
	//零多专区分
	public int delType;

	public int getSnatch() {
		return snatch;
	}

	public void setSnatch(int snatch) {
		this.snatch = snatch;
	}

	public int getDelType() {
		return delType;
	}

	public void setDelType(int delType) {
		this.delType = delType;
	}



	public int getReminder() {
		return reminder;
	}

	public void setReminder(int reminder) {
		this.reminder = reminder;
	}

	public DateTime getBespeakOn() {
		return BespeakOn;
	}

	public void setBespeakOn(DateTime bespeakOn) {
		BespeakOn = bespeakOn;
	}

	public String getConsumerPhone() {
		return ConsumerPhone;
	}

	public void setConsumerPhone(String consumerPhone) {
		ConsumerPhone = consumerPhone;
	}

	public String getSource() {
		return Source;
	}

	public void setSource(String source) {
		Source = source;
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
	public String getDocGuid() {
		return DocGuid;
	}
	public void setDocGuid(String docGuid) {
		DocGuid = docGuid;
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
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getPath() {
		return Path;
	}
	public void setPath(String path) {
		Path = path;
	}
	private static final long serialVersionUID = -9018922873402640311L;

}
