/*
 * Describes one part with its number, name, user price, two stock quantities and a boolean flag,
 * all held in private fields with accessors.
 */
package com.dalvaren.as.model;

public class PartInfo {
	private String DocGuid;
	private String PartNum;
	private String PartName;
	private float UserPrice;
	private int availableQTY;
	private int userStock;

	private boolean isWaiguanWaikejian;

	public String getDocGuid() {
		return DocGuid;
	}

	/**
	 * The setter is named setPartGuid but writes DocGuid, so the value it takes comes back from
	 * getDocGuid.
	 */
	public void setPartGuid(String docGuid) {
		DocGuid = docGuid;
	}

	public String getPartNum() {
		return PartNum;
	}

	public void setPartNum(String partNum) {
		PartNum = partNum;
	}

	public String getPartName() {
		return PartName;
	}

	public void setPartName(String partName) {
		PartName = partName;
	}

	public float getUserPrice() {
		return UserPrice;
	}

	public void setUserPrice(float userPrice) {
		UserPrice = userPrice;
	}

	public int getAvailableQTY() {
		return availableQTY;
	}

	public void setAvailableQTY(int AvailableQTY) {
		this.availableQTY = AvailableQTY;
	}

	public int getUserStock() {
		return userStock;
	}

	public void setUserStock(int userStock) {
		this.userStock = userStock;
	}

	/**
	 * This boolean flag is read through a get prefix, getIsWaiguanWaikejian, not an is prefix.
	 */
	public boolean getIsWaiguanWaikejian() {
		return isWaiguanWaikejian;
	}

	public void setIsWaiguanWaikejian(boolean isWaiguanWaikejian) {
		this.isWaiguanWaikejian = isWaiguanWaikejian;
	}
}
