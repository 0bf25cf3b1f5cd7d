/*
 * Holds one remark string behind a plain getter and setter.
 */
package com.dalvaren.as.model;

public class RemarkInfo {
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	private String Remark;
}
