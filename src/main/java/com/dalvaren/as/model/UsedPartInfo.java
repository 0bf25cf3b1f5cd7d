/*
 * Serializable record for one part used in a repair: an int id, GUID, name and number strings, a
 * quantity and a float price. Accessors store values unchanged; nothing here multiplies QTY by
 * Price or rejects zero or negative values.
 */
package com.dalvaren.as.model;

import java.io.Serializable;

// 服务商提交 维修使用的配件信息
public class UsedPartInfo implements Serializable {
    /**
     * Kept fixed so serialized entries stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -3951583496939177417L;
    private int Id;// 配件唯一标示
    private String PartGuid;
    private String PartName;// 配件名称
    private String PartNum;
    private int QTY;// 数量
    private float Price;// 配件价格

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getPartGuid() {
        return PartGuid;
    }

    public void setPartGuid(String partGuid) {
        PartGuid = partGuid;
    }

    public String getPartName() {
        return PartName;
    }

    public void setPartName(String partName) {
        PartName = partName;
    }

    public String getPartNum() {
        return PartNum;
    }

    public void setPartNum(String partNum) {
        PartNum = partNum;
    }

    public int getQTY() {
        return QTY;
    }

    public void setQTY(int qTY) {
        QTY = qTY;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }

}
