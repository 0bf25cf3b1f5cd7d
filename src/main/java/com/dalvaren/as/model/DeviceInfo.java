/*
 * Holds one device registration record: OS type and user type as int codes, plus tag, key and
 * registration ID strings. Fields are plain with getters and setters; the int codes are stored as
 * given, with no range check.
 */
package com.dalvaren.as.model;

public class DeviceInfo {
    private int OSType;
    private String Tag;
    private String Key;
    private String RegistrationID;
    private int UserType;


    public int getOSType() {
        return OSType;
    }

    public void setOSType(int OSType) {
        this.OSType = OSType;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getRegistrationID() {
        return RegistrationID;
    }

    public void setRegistrationID(String registrationID) {
        RegistrationID = registrationID;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }
}
