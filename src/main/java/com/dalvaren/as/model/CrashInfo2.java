/*
 * Carries one crash report: an app ID and version, the crash text, a remark and the crash time as
 * a date4j DateTime. All fields are plain with getters and setters and stay null until set.
 */
package com.dalvaren.as.model;

import hirondelle.date4j.DateTime;

public class CrashInfo2 {
    private String AppId;
    private String AppVersion;
    private String Crash;
    private String Remark;
    private DateTime CrashOn;

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getCrash() {
        return Crash;
    }

    public void setCrash(String crash) {
        Crash = crash;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public DateTime getCrashOn() {
        return CrashOn;
    }

    public void setCrashOn(DateTime crashOn) {
        CrashOn = crashOn;
    }
}
