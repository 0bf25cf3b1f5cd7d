/*
 * Adds a ProductInfo payload to the message and success flag inherited from MessageResult.
 */
package com.dalvaren.as.model;

public class ProductMessageResult extends MessageResult {
	private ProductInfo ProductInfo;

	public ProductInfo getProductInfo() {
		return ProductInfo;
	}

	public void setProductInfo(ProductInfo productInfo) {
		ProductInfo = productInfo;
	}
}
