/*
 * Groups one finished order's detail record, its feedback record, a coordinate object and two
 * lists of phenomenon and cause entries into a single result. Unlike the records it holds, this
 * class is not Serializable. Each getter returns the held reference, so changing a returned list
 * changes this object's list.
 */
package com.dalvaren.as.model;

import java.util.ArrayList;

// 已完成工单维修详情
public class RepairFinishOrderDetailResult {
    private RepairFinishOrderDetailApp RepairDetailApp;
    private OrganizationLatLng LatLng;
    /**
     * Both lists stay null until their setters run, so callers may get null rather than an empty
     * list.
     */
    private ArrayList<PhenomenonInfo> ConkOutType;
    private ArrayList<ConkOutCauseInfo> ConkOutCause;
    private RepairFinishOrderDetail RepairDetail;

    public RepairFinishOrderDetailApp getRepairDetailApp() {
        return RepairDetailApp;
    }

    public void setRepairDetailApp(RepairFinishOrderDetailApp repairDetailApp) {
        RepairDetailApp = repairDetailApp;
    }

    public OrganizationLatLng getLatLng() {
        return LatLng;
    }

    public void setLatLng(OrganizationLatLng latLng) {
        LatLng = latLng;
    }

    public ArrayList<PhenomenonInfo> getConkOutType() {
        return ConkOutType;
    }

    public void setConkOutType(ArrayList<PhenomenonInfo> conkOutType) {
        ConkOutType = conkOutType;
    }

    public ArrayList<ConkOutCauseInfo> getConkOutCause() {
        return ConkOutCause;
    }

    public void setConkOutCause(ArrayList<ConkOutCauseInfo> conkOutCause) {
        ConkOutCause = conkOutCause;
    }

    public RepairFinishOrderDetail getRepairDetail() {
        return RepairDetail;
    }

    public void setRepairDetail(RepairFinishOrderDetail repairDetail) {
        RepairDetail = repairDetail;
    }

}
