/*
 * Wraps a list of items of any type T together with two int counts, all set and read through plain
 * accessors; the list is stored as given, not copied.
 */
package com.dalvaren.as.model;

import java.util.List;

public class OrderListResult<T> {
	private int ICount;
	private int MCount;
	private List<T> Item;
	public int getICount() {
		return ICount;
	}
	public void setICount(int iCount) {
		ICount = iCount;
	}
	public int getMCount() {
		return MCount;
	}
	public void setMCount(int mCount) {
		MCount = mCount;
	}
	public List<T> getItem() {
		return Item;
	}
	public void setItem(List<T> item) {
		Item = item;
	}
	
}
