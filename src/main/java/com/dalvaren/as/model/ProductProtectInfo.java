/*
 * Pairs a product identifier with a purchase date kept as a String, not a DateTime, behind plain
 * accessors.
 */
package com.dalvaren.as.model;

public class ProductProtectInfo {
	private String ProductGuid;

	private String BuyDate;

	public String getProductGuid() {
		return ProductGuid;
	}

	public void setProductGuid(String productGuid) {
		ProductGuid = productGuid;
	}

	public String getBuyDate() {
		return BuyDate;
	}

	public void setBuyDate(String buyDate) {
		BuyDate = buyDate;
	}

}
