/*
 * Status codes the app handles specially; getValue returns each one's numeric code.
 */
package com.dalvaren.as.enumerate;

public enum HttpStatusCodeEnum {
	Inaccessible(0),// 无应答（网络异常）
	Unauthorized(401),// 需登录
	Forbidden(403),// 登录过期
	NotFound(404),// 未找到
	UpgradeRequired(426);// 版本太低

	private int value = 0;

	private HttpStatusCodeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
