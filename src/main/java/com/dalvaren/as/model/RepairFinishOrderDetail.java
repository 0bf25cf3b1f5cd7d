/*
 * Serializable data holder for one finished repair order's details: document and product
 * identifiers, product type and model text, fault and cause text, coordinates, a distance, a
 * service type and two date4j dates. Every member is a private field with a plain getter and
 * setter, and nothing validates, converts or shares state, so any value, including null, is stored
 * and returned exactly as given.
 */
package com.dalvaren.as.model;

import hirondelle.date4j.DateTime;

import java.io.Serializable;

// 已完成工单维修详情
public class RepairFinishOrderDetail implements Serializable {
    /**
     * Kept fixed so serialized instances stay readable after compatible edits; default
     * serialization matches fields by name and type, so a renamed field reads back as null or
     * zero, and an incompatible type change makes reading fail.
     */
    private static final long serialVersionUID = -3866060092322925478L;
    private String CauseName;
    private String CauseType;
    private String ClosedCause;
    private String phenomenon;
    private String ProductType;
    private String ProductMold;
    private String DocGuid;
    private String DocNo;
    private String Product;
    private String ProductGuid;
    private String BarCode;
    private String ConkOut;// 故障现象
    private String ConkOutCause;// 故障原因

    /**
     * ID, Longitude, Latitude, RemoteMiles and IsPeriod are primitives that default to 0 when
     * never set, so a stored zero cannot be told apart from a missing value.
     */
    private int ID;
    private double Longitude;
    private double Latitude;
    private float RemoteMiles;
    private String FaultDescription;
    /**
     * ProductionDate and BuyDate are object fields and stay null until set; default serialization
     * of this class also requires the DateTime values to be serializable.
     */
    private DateTime ProductionDate;
    private String ServerType;
    private String Remark2;
    /**
     * IsPeriod is an int flag, not a boolean, and its getter returns the raw number, so callers
     * decide which values count as true.
     */
    private int IsPeriod;
    private DateTime BuyDate;

    public String getPhenomenon() {
        return phenomenon;
    }

    public void setPhenomenon(String phenomenon) {
        this.phenomenon = phenomenon;
    }

    public String getCauseName() {
        return CauseName;
    }

    public void setCauseName(String causeName) {
        this.CauseName = causeName;
    }

    public String getCauseType() {
        return CauseType;
    }

    public void setCauseType(String causeType) {
        this.CauseType = causeType;
    }

    public String getClosedCause() {
        return ClosedCause;
    }

    public void setClosedCause(String closedCause) {
        this.ClosedCause = closedCause;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public float getRemoteMiles() {
        return RemoteMiles;
    }

    public void setRemoteMiles(float remoteMiles) {
        RemoteMiles = remoteMiles;
    }

    public String getFaultDescription() {
        return FaultDescription;
    }

    public void setFaultDescription(String faultDescription) {
        FaultDescription = faultDescription;
    }

    /**
     * Returns the stored reference itself, so the caller gets the same DateTime object that was
     * set, or null.
     */
    public DateTime getProductionDate() {
        return ProductionDate;
    }

    public void setProductionDate(DateTime productionDate) {
        ProductionDate = productionDate;
    }

    public String getProductMold() {
        return ProductMold;
    }

    public void setProductMold(String productMold) {
        ProductMold = productMold;
    }

    public String getProductType() {
        return ProductType;
    }

    public void setProductType(String productType) {
        ProductType = productType;
    }

    public String getDocGuid() {
        return DocGuid;
    }

    public void setDocGuid(String docGuid) {
        DocGuid = docGuid;
    }

    public String getDocNo() {
        return DocNo;
    }

    public void setDocNo(String docNo) {
        DocNo = docNo;
    }

    public String getServerType() {
        return ServerType;
    }

    public void setServerType(String serverType) {
        ServerType = serverType;
    }

    public String getRemark2() {
        return Remark2;
    }

    public void setRemark2(String remark2) {
        Remark2 = remark2;
    }

    public int getIsPeriod() {
        return IsPeriod;
    }

    public void setIsPeriod(int isPeriod) {
        IsPeriod = isPeriod;
    }

    public DateTime getBuyDate() {
        return BuyDate;
    }

    public void setBuyDate(DateTime buyDate) {
        BuyDate = buyDate;
    }

    public String getBarCode() {
        return BarCode;
    }

    public void setBarCode(String barCode) {
        BarCode = barCode;
    }

    public String getProduct() {
        return Product;
    }

    public void setProduct(String product) {
        Product = product;
    }

    public String getProductGuid() {
        return ProductGuid;
    }

    public void setProductGuid(String productGuid) {
        ProductGuid = productGuid;
    }

    public String getConkOut() {
        return ConkOut;
    }

    public void setConkOut(String conkOut) {
        ConkOut = conkOut;
    }

    public String getConkOutCause() {
        return ConkOutCause;
    }

    public void setConkOutCause(String conkOutCause) {
        ConkOutCause = conkOutCause;
    }
}
