/*
 * Write-only holder of three strings filled through setters; nothing in this class reads them
 * back.
 */
package com.dalvaren.as.model;

/**
 * 取消服务原因: whether the customer was visited, the chosen reason and the free text.
 */
public class CancelInfo {
	private String ClosedCause;
	private String Reason;
	private String Remark;

	public void setClosedCause(String closedCause) {
		ClosedCause = closedCause;
	}

	public void setReason(String reason) {
		Reason = reason;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}
}
