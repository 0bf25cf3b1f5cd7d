/*
 * Parsed response of the GetPartUsed request: the service fee, the amount actually collected and
 * the list of used parts. RepairMaterialsFragment shows all three; UsedParts stays null if the
 * response has no such field.
 */
package com.dalvaren.as.model;

import java.util.List;

public class GetUsedPartInfo {
    private float ServeCost;
    private float RealCost;
    private List<UsedPartInfo> UsedParts;

    public float getServeCost() {
        return ServeCost;
    }

    public void setServeCost(float serveCost) {
        ServeCost = serveCost;
    }

    public float getRealCost() {
        return RealCost;
    }

    public void setRealCost(float realCost) {
        RealCost = realCost;
    }

    public List<UsedPartInfo> getUsedParts() {
        return UsedParts;
    }

    public void setUsedParts(List<UsedPartInfo> usedParts) {
        UsedParts = usedParts;
    }
}
