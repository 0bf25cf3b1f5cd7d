/*
 * Extends MessageResult with one string field, AddPhone, exposed through a getter and setter.
 */
package com.dalvaren.as.model;

public class AddTelMessageResult extends MessageResult {
    private String AddPhone;

    public String getAddPhone() {
        return AddPhone;
    }

    public void setAddPhone(String addPhone) {
        AddPhone = addPhone;
    }
}
