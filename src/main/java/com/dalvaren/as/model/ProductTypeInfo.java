/*
 * Holds a product type's identifier and name.
 */
package com.dalvaren.as.model;

public class ProductTypeInfo {
	public String getDocGuid() {
		return DocGuid;
	}
	public void setDocGuid(String docGuid) {
		DocGuid = docGuid;
	}
	public String getProductTypeName() {
		return ProductTypeName;
	}
	public void setProductTypeName(String productTypeName) {
		ProductTypeName = productTypeName;
	}
	private String DocGuid;
	private String ProductTypeName;
	/**
	 * toString returns the name, so printing the object shows that name, or null when no name was
	 * set.
	 */
	@Override
	public String toString() {
		return ProductTypeName;
	}
}
