/*
 * Encodes the user type, NotLogin as -1 and Service as 0; valueOf(int) returns null for any other
 * code.
 */
package com.dalvaren.as.enumerate;

public enum UserTypeEnum {
	NotLogin(-1),//未登录
	Service(0);//服务商

	private int value = 0;

	private UserTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static UserTypeEnum valueOf(int value) {
		UserTypeEnum userTypeEnum = null;
		switch (value) {
			case -1:
				userTypeEnum = NotLogin;
				break;
			case 0:
				userTypeEnum = Service;
				break;
		}
		return userTypeEnum;
	}
}
