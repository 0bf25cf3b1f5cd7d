/*
 * Serializable holder for two strings, MainGuid and FeekBack, which start as null and are stored
 * and returned unchanged through plain accessors.
 */
package com.dalvaren.as.model;

import java.io.Serializable;

// 已完成工单反馈意见
public class RepairFinishOrderDetailApp implements Serializable {
    private static final long serialVersionUID = -2918483341957220082L;
    private String MainGuid;
    private String FeekBack;

    public String getMainGuid() {
        return MainGuid;
    }

    public void setMainGuid(String mainGuid) {
        MainGuid = mainGuid;
    }

    public String getFeekBack() {
        return FeekBack;
    }

    public void setFeekBack(String feekBack) {
        FeekBack = feekBack;
    }
}
