/*
 * Records crash reports for an app id and version through ActiveAndroid: the crash text, when it
 * happened and a remark.
 */
package com.dalvaren.as.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import hirondelle.date4j.DateTime;

import java.util.List;

public class CrashInfo extends Model {
	@Column(name="AppId")
	public String AppId;
	
	@Column(name="AppVersion")
	public String AppVersion;
	
	@Column(name="Crash")
	public String Crash;
	
	@Column(name="CrashOn")
	public DateTime CrashOn;
	
	@Column(name="Remark")
	public String Remark;

	//获取表中所有记录
	public static List<CrashInfo> all() {
		// No filter, order or limit is applied, so the list grows with every saved crash until
		// rows are deleted.
		return new Select().from(CrashInfo.class).execute();
	}
}
