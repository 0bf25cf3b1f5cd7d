/*
 * Holds two int counts, Count and Count1, each with a plain getter and setter.
 */
package com.dalvaren.as.model;

public class PhotoResult {
	private int Count;
	private int Count1;
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
	public int getCount1() {
		return Count1;
	}
	public void setCount1(int count1) {
		Count1 = count1;
	}
	
}
