/*
 * Enumerates the kinds of photo that can be attached, each with a fixed int code from 0 to 10 and
 * a display label. getValue gives the code, valueOf(int) turns a code back into a constant, and
 * getDesc gives the label.
 */
package com.dalvaren.as.enumerate;

public enum ImageTypeEnum {
    Far(0),//远景
    Near(1),//近景
    Side(2),//侧面
    Option(3),//特殊说明
    OnLine(4),//网上下单截图
    OffLine(5),//购机发票/单位盖章
    Record(6),//安装记录单
    Vista(7),//产品安装远景
    Body(8),//机身铭牌与产品条码
    Warranty(9),//保修凭证
    Accessories(10);//更换新旧配件

    private int value = 0;

    private ImageTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getDesc()
    {
        // Picks the label by comparing value against each code in turn; every declared constant
        // uses 0 to 10, so the trailing empty string is reached only for a code outside that
        // range.
        return (value == 0)? "远景":(value == 1)? "近景":
                (value == 2)?"侧面":(value == 3)? "特殊说明":
                        (value == 4)? "网上下单截图":(value == 5)? "购机发票或单位盖章收据":
                                (value == 6)? "安装记录单":(value == 7)? "产品安装远景":(value == 8)? "机身铭牌与产品条码":
                                        (value == 9) ? "保修凭证" :(value == 10) ? "更换新旧配件": "";
    }

    /**
     * Overloads the built-in valueOf(String) with a lookup by code; an index outside 0 to 10, such
     * as 11 or -1, matches no case and returns null.
     */
    public static ImageTypeEnum valueOf(int index)
    {
        ImageTypeEnum imageTypeEnum = null;
        switch(index) {
            case 0:
                imageTypeEnum = Far;
                break;
            case 1:
                imageTypeEnum = Near;
                break;
            case 2:
                imageTypeEnum =Side;
                break;
            case 3:
                imageTypeEnum =Option;
                break;
            case 4:
                imageTypeEnum =OnLine;
                break;
            case 5:
                imageTypeEnum =OffLine;
                break;
            case 6:
                imageTypeEnum =Record;
                break;

            case 7:
                imageTypeEnum =Vista;
                break;
            case 8:
                imageTypeEnum =Body;
                break;
            case 9:
                imageTypeEnum =Warranty;
                break;
            case 10:
                imageTypeEnum =Accessories;
                break;
        }
        return imageTypeEnum;
    }
}
