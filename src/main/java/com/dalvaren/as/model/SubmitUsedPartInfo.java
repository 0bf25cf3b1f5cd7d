/*
 * Collects what is submitted about the parts used in a repair: a list of UsedPartInfo entries,
 * product identity and type strings, purchase and production dates, two float costs and an int
 * period. Values are held and returned as given, and no cost is computed from the part list.
 * Unlike UsedPartInfo, this class is not Serializable.
 */
package com.dalvaren.as.model;

import hirondelle.date4j.DateTime;

import java.util.List;

// 服务商提交维修用配件信息
public class SubmitUsedPartInfo {
    /**
     * The list is kept by reference, so later changes to the caller's list show through here; it
     * stays null until set.
     */
    private List<UsedPartInfo> UsedParts;
    private DateTime BuyDate;
    private DateTime ProductionDate;
    private String BarCode;
    private String Product;
    private String ProductGuid;
    private String ProductType;
    private String ProductMold;
    /**
     * The costs are floats, so an amount such as 0.1 is stored only approximately, and sums of
     * such amounts can be off by small fractions.
     */
    private float ServeCost;
    private float RealCost;
    /**
     * Period defaults to 0 when never set.
     */
    private int Period;

    public int getPeriod() {
        return Period;
    }

    public void setPeriod(int period) {
        Period = period;
    }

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

    public DateTime getBuyDate() {
        return BuyDate;
    }

    public void setBuyDate(DateTime buyDate) {
        BuyDate = buyDate;
    }

    public DateTime getProductionDate() {
        return ProductionDate;
    }

    public void setProductionDate(DateTime productionDate) {
        ProductionDate = productionDate;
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

    public String getProductType() {
        return ProductType;
    }

    public void setProductType(String productType) {
        ProductType = productType;
    }

    public String getProductMold() {
        return ProductMold;
    }

    public void setProductMold(String productMold) {
        ProductMold = productMold;
    }
}
