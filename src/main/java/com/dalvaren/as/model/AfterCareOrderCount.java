/*
 * Holds two int order counts, unfinished and finished, with getters and setters; both are zero
 * until set.
 */
package com.dalvaren.as.model;

public class AfterCareOrderCount {
    private int UnFinishedCount;
    private int FinishedCount;

    public int getUnFinishedCount() {
        return UnFinishedCount;
    }

    public void setUnFinishedCount(int unFinishedCount) {
        UnFinishedCount = unFinishedCount;
    }

    public int getFinishedCount() {
        return FinishedCount;
    }

    public void setFinishedCount(int finishedCount) {
        FinishedCount = finishedCount;
    }
}
