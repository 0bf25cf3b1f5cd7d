/*
 * Groups four int counters in one object, each read and written only through its own getter and
 * setter.
 */
package com.dalvaren.as.model;

public class OrderCount {
	private int GrabCount;
	private int WaitCount;
	private int ProcessingCount;
	/**
	 * Callers reach this counter only through getFinshCount and setFinshCount, which use the same
	 * name as the field.
	 */
	private int FinshCount;
	public int getGrabCount() {
		return GrabCount;
	}
	public void setGrabCount(int grabCount) {
		GrabCount = grabCount;
	}
	public int getWaitCount() {
		return WaitCount;
	}
	public void setWaitCount(int waitCount) {
		WaitCount = waitCount;
	}
	public int getProcessingCount() {
		return ProcessingCount;
	}
	public void setProcessingCount(int processingCount) {
		ProcessingCount = processingCount;
	}
	public int getFinshCount() {
		return FinshCount;
	}
	public void setFinshCount(int finshCount) {
		FinshCount = finshCount;
	}


}
