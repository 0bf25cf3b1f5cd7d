/* Stand-in for the Baidu map SDK's DrivingRoutePlanOption: the two points of a driving route search. */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
	public enum DrivingPolicy {
		ECAR_DIS_FIRST
	}

	PlanNode from;
	PlanNode to;

	public DrivingRoutePlanOption policy(DrivingPolicy policy) {
		// the stand-in has one route only
		return this;
	}

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
