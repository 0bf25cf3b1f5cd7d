/*
 * One product entry holding name, document id, specs, product type and type strings. It is
 * Serializable, with a pinned serialVersionUID that ties its Java serialized form to this class.
 */
package com.dalvaren.as.model;

import java.io.Serializable;

public class ProductListItem implements Serializable {
	private String Name;
	private String DocGuid;
	private String SPECS;
	private String ProductType;
	private String Type;
	public String getDocGuid() {
		return DocGuid;
	}
	public void setDocGuid(String docGuid) {
		DocGuid = docGuid;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSPECS() {
		return SPECS;
	}
	public void setSPECS(String sPECS) {
		SPECS = sPECS;
	}
	public String getProductType() {
		return ProductType;
	}
	public void setProductType(String productType) {
		ProductType = productType;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	/**
	 * Changing this number makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1637306980521446408L;
}
