/*
 * Sets the scope a rating is compared within, Site (0), Area (1) or Country (2), with valueOf(int)
 * reversing getValue.
 */
package com.dalvaren.as.enumerate;

public enum RatingCompareEnum {
    Site(0),//同站
    Area(1),//同大区
    Country(2);//全国

    private int value = 0;
    private RatingCompareEnum(int value) { this.value = value; }
    public int getValue() { return value; }

    /**
     * Any code other than 0, 1 or 2 returns null.
     */
    public static RatingCompareEnum valueOf(int index)
    {
        RatingCompareEnum ratingCompareEnum = null;
        switch (index)
        {
            case 0:
                ratingCompareEnum = Site;
                break;
            case 1:
                ratingCompareEnum = Area;
                break;
            case 2:
                ratingCompareEnum = Country;
                break;
        }
        return ratingCompareEnum;
    }
}
