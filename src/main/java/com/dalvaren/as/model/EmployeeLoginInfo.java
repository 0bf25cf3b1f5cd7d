/*
 * Write-only login request of mobile, code and password, set through setters and never read back
 * in this class.
 */
package com.dalvaren.as.model;

/**
 * 服务人员登录信息。Password is the MD5 hex of what was typed; the field names are the JSON keys.
 */
public class EmployeeLoginInfo {
	private String Mobile;
	private String Code;
	private String Password;

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public void setCode(String code) {
		Code = code;
	}

	public void setPassword(String password) {
		Password = password;
	}
}
