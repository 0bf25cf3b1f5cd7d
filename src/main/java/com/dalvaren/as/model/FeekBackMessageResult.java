/*
 * Extends MessageResult with one string field, FeekBack, exposed through a getter and setter.
 */
package com.dalvaren.as.model;

public class FeekBackMessageResult extends MessageResult {
    private String FeekBack;

    public String getFeekBack() {
        return FeekBack;
    }

    public void setFeekBack(String feekBack) {
        FeekBack = feekBack;
    }
}
