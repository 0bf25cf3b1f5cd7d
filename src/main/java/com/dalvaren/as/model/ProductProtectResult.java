/*
 * Pairs a product identifier with a boolean overdue flag, which reads false until setOverdue is
 * called.
 */
package com.dalvaren.as.model;

public class ProductProtectResult {
	private String ProductGuid;
	private boolean Overdue;
	public String getProductGuid() {
		return ProductGuid;
	}
	public void setProductGuid(String productGuid) {
		ProductGuid = productGuid;
	}
	public boolean isOverdue() {
		return Overdue;
	}
	public void setOverdue(boolean overdue) {
		Overdue = overdue;
	}
	
	
}
