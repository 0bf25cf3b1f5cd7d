/*
 * Holds one employee's profile: an ID, real and full name, logo, code and mobile number, a rate
 * and a comparison value as floats, an order count, join and licence dates as date4j DateTime
 * values, and an organization ID. Each field is a plain private value with a matching getter and
 * setter and no checks, so strings and dates stay null and numbers zero until set.
 */
package com.dalvaren.as.model;

import hirondelle.date4j.DateTime;

public class EmployeeDetailInfo {
    private String EmployeeId;
    private String RealName;
    private String FullName;
    private String Logo;
    private String Code;
    private String Mobile;
    /**
     * Rate and Compare are stored exactly as given; nothing here limits their range or precision
     * beyond float.
     */
    private float Rate;
    private float Compare;
    private int OrderCount;
    private DateTime JoinInDate;
    private DateTime LicenceDate;
    private String OrganizationId;

    public int getOrderCount() {
        return OrderCount;
    }

    public void setOrderCount(int orderCount) {
        OrderCount = orderCount;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getEmployeeId() {
        return EmployeeId;
    }

    public void setEmployeeId(String employeeId) {
        EmployeeId = employeeId;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public float getRate() {
        return Rate;
    }

    public void setRate(float rate) {
        Rate = rate;
    }

    public float getCompare() {
        return Compare;
    }

    public void setCompare(float compare) {
        Compare = compare;
    }

    public DateTime getJoinInDate() {
        return JoinInDate;
    }

    public void setJoinInDate(DateTime joinInDate) {
        JoinInDate = joinInDate;
    }

    public String getOrganizationId() {
        return OrganizationId;
    }

    public void setOrganizationId(String organizationId) {
        OrganizationId = organizationId;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public DateTime getLicenceDate() {
        return LicenceDate;
    }

    public void setLicenceDate(DateTime licenceDate) {
        LicenceDate = licenceDate;
    }
}
