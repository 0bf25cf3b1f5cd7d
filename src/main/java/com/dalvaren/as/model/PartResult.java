/*
 * Bundles a service cost and a real cost with two lists, one of UsedPartInfo and one of PartInfo
 * entries, each stored and returned by reference.
 */
package com.dalvaren.as.model;

import java.util.List;

public class PartResult {
	private float ServeCost;
	private List<UsedPartInfo> UsedPartInfo;
	private float RealCost;
	public float getServeCost() {
		return ServeCost;
	}
	public void setServeCost(float serveCost) {
		ServeCost = serveCost;
	}
	public float getRealCost() {
		return RealCost;
	}
	public void setRealCost(float realCost) {
		RealCost = realCost;
	}
	public List<UsedPartInfo> getUsedPartInfo() {
		return UsedPartInfo;
	}
	public void setUsedPartInfo(List<UsedPartInfo> usedPartInfo) {
		UsedPartInfo = usedPartInfo;
	}
	public List<PartInfo> getPartInfo() {
		return PartInfo;
	}
	public void setPartInfo(List<PartInfo> partInfo) {
		PartInfo = partInfo;
	}
	/**
	 * The field shares its name with the PartInfo type; Java keeps field and type names apart, so
	 * List<PartInfo> still refers to the class.
	 */
	private List<PartInfo> PartInfo;
}
