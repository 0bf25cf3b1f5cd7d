/*
 * Holds extra details for a finished installation: the install method as an int code, the main
 * record's GUID, the old machine's brand, the room type and user feedback. It is Serializable with
 * a fixed serialVersionUID so it can travel in an Intent or Bundle, and its fields are plain with
 * getters and setters and no validation.
 */
package com.dalvaren.as.model;

import java.io.Serializable;

public class InstallFinishOrderDetailApp implements Serializable {

    /**
     * Serialized copies are only readable while this value stays the same.
     */
    private static final long serialVersionUID = -992303050338397489L;
    /**
     * The int code is stored as given and is 0 when unset.
     */
    private int InstallType;//安装方式
    private String MainGuid;
    private String OldMachineBrand;//旧机品牌
    private String HousesType;//房间类型
    private String FeekBack;//用户反馈

    public String getFeekBack() {
        return FeekBack;
    }

    public void setFeekBack(String feekBack) {
        FeekBack = feekBack;
    }

    public int getInstallType() {
        return InstallType;
    }

    public void setInstallType(int installType) {
        InstallType = installType;
    }

    public String getMainGuid() {
        return MainGuid;
    }

    public void setMainGuid(String mainGuid) {
        MainGuid = mainGuid;
    }

    public String getOldMachineBrand() {
        return OldMachineBrand;
    }

    public void setOldMachineBrand(String oldMachineBrand) {
        OldMachineBrand = oldMachineBrand;
    }

    public String getHousesType() {
        return HousesType;
    }

    public void setHousesType(String housesType) {
        HousesType = housesType;
    }
}
