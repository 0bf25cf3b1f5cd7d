/*
 * Holds the details of a finished installation order: document GUID, number and int ID, closing
 * cause, service type, shop, remote mileage, product identity and type, barcode and certificate
 * numbers, installation site, purchase date and price, production date, a remark, and longitude
 * and latitude. It implements Serializable with a fixed serialVersionUID, so instances can be
 * written into an Intent or Bundle and read back. Every field is a plain private value with a
 * getter and setter and no validation.
 */
package com.dalvaren.as.model;

import hirondelle.date4j.DateTime;

import java.io.Serializable;

public class InstallFinishOrderDetail implements Serializable {

    /**
     * Serialized copies are only readable while this value matches the class's; changing it makes
     * copies written with the old value fail to load.
     */
    private static final long serialVersionUID = 4066934293195130625L;
    private String DocGuid;
    private String DocNo;
    private int ID;
    private String ClosedCause;
    private String ServerType;
    private String Shop;
    /**
     * Mileage is a float, zero until set, stored without range checks.
     */
    private float RemoteMiles;
    private String ProductGuid;
    private String ProductMold;
    private String Product;
    private String ProductType;
    private String BarCode;        //设备条码
    private String BarProving;    //设备检定证书
    private String BarProving2;    //锅炉检定证书
    private String InstallationSite;    //安装地点
    private DateTime BuyDate;    //购买日期
    /**
     * Purchase price is a float, zero until set, stored without range checks.
     */
    private float BuyPrice;
    private DateTime ProductionDate;
    private String Remark2;
    /**
     * Longitude and latitude default to 0.0 when unset; EarthUtil.GetDistance returns 0 for any
     * zero coordinate.
     */
    private double Longitude;
    private double Latitude;

    public String getClosedCause() {
        return ClosedCause;
    }

    public void setClosedCause(String closedCause) {
        ClosedCause = closedCause;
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

    public String getInstallationSite() {
        return InstallationSite;
    }

    public void setInstallationSite(String installationSite) {
        InstallationSite = installationSite;
    }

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

    public String getRemark2() {
        return Remark2;
    }

    public void setRemark2(String remark2) {
        Remark2 = remark2;
    }

    public String getProductGuid() {
        return ProductGuid;
    }

    public void setProductGuid(String productGuid) {
        ProductGuid = productGuid;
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

    public String getShop() {
        return Shop;
    }

    public void setShop(String shop) {
        Shop = shop;
    }

    public DateTime getBuyDate() {
        return BuyDate;
    }

    public void setBuyDate(DateTime buyDate) {
        BuyDate = buyDate;
    }

    public float getBuyPrice() {
        return BuyPrice;
    }

    public void setBuyPrice(float buyPrice) {
        BuyPrice = buyPrice;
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

    public String getBarProving() {
        return BarProving;
    }

    public void setBarProving(String barProving) {
        BarProving = barProving;
    }

    public String getBarProving2() {
        return BarProving2;
    }

    public void setBarProving2(String barProving2) {
        BarProving2 = barProving2;
    }
}
