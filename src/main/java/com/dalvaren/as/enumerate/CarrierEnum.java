/*
 * Gives each carrier choice, including no carrier, a fixed int code from 0 to 3.
 */
package com.dalvaren.as.enumerate;

public enum CarrierEnum {
	ChinaMobile(0),// 移动
	ChinaUnicom(1),// 联通
	ChinaTelecom(2),// 电信
	NotCarrier(3);// 无电话

	private int value = 0;

	private CarrierEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
