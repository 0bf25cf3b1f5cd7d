/*
 * Separates Install (0) from Repair (1) orders; valueOf(int) maps a code back and returns null for
 * any other code.
 */
package com.dalvaren.as.enumerate;

public enum OrderTypeEnum {
	Install(0),// 安装
	Repair(1); // 维修

	private int value = 0;
	private OrderTypeEnum(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	
	public static OrderTypeEnum valueOf(int index)
	{
		OrderTypeEnum orderTypeEnum = null;
		switch (index)
		{
		case 0:
			orderTypeEnum =Install;
			break;
		case 1:
			orderTypeEnum =Repair;
			break;
		}
		return orderTypeEnum;
	}
}
