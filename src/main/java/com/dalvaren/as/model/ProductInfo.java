/*
 * Holds product data: identifier and type strings, two date4j DateTime values, an overdue flag
 * with a day count, and two int counts. Each has a plain getter and setter with no checks.
 * ProductMessageResult carries one of these alongside a message and a success flag.
 */
package com.dalvaren.as.model;

import hirondelle.date4j.DateTime;

public class ProductInfo {
	private String ProductGuid;
	private String TradeName;
	private String ProductType;
	/**
	 * This field is a DateTime, and getBarDateStr returns that object rather than text.
	 */
	private DateTime BarDateStr;
	private int OverdueDay;
	private String I_Type;
	private String M_Type;
	private int RepBarCount;
	private int BarSellCount;

	public int getBarSellCount() {
		return BarSellCount;
	}

	public void setBarSellCount(int barSellCount) {
		BarSellCount = barSellCount;
	}

	public int getRepBarCount() {
		return RepBarCount;
	}

	public void setRepBarCount(int repBarCount) {
		RepBarCount = repBarCount;
	}

	public int getOverdueDay() {
		return OverdueDay;
	}

	public void setOverdueDay(int overdueDay) {
		OverdueDay = overdueDay;
	}

	/**
	 * Reads Overdue, which is declared further down together with BUYdate; the boolean and int
	 * fields start at false and 0 until set.
	 */
	public boolean isOverdue() {
		return Overdue;
	}

	public void setOverdue(boolean overdue) {
		Overdue = overdue;
	}

	public DateTime getBarDateStr() {
		return BarDateStr;
	}

	public void setBarDateStr(DateTime barDateStr) {
		BarDateStr = barDateStr;
	}

	public DateTime getBUYdate() {
		return BUYdate;
	}

	public void setBUYdate(DateTime bUYdate) {
		BUYdate = bUYdate;
	}

	public String getI_Type() {
		return I_Type;
	}

	public void setI_Type(String i_Type) {
		I_Type = i_Type;
	}

	public String getM_Type() {
		return M_Type;
	}

	public void setM_Type(String m_Type) {
		M_Type = m_Type;
	}

	public String getProductType() {
		return ProductType;
	}

	public void setProductType(String productType) {
		ProductType = productType;
	}

	private DateTime BUYdate;
	private boolean Overdue;

	public String getProductGuid() {
		return ProductGuid;
	}

	public void setProductGuid(String productGuid) {
		ProductGuid = productGuid;
	}

	public String getTradeName() {
		return TradeName;
	}

	public void setTradeName(String tradeName) {
		TradeName = tradeName;
	}

}
