/*
 * Enumerates five performance list kinds with int codes 0 to 4; getValue and valueOf(int) convert
 * between a constant and its code.
 */
package com.dalvaren.as.enumerate;

public enum PerformanceListEnum {
    RealIncome(0),//实际收入
    HighOpinion(1),//好评率高目标占比
    LowOpinion(2),//差评率低目标占比
    HighCountOpinion(3),//好评数高目标占比
    LowCountOpinion(4);//差评数低目标占比

    private int value = 0;
    private PerformanceListEnum(int value) { this.value = value; }
    public int getValue() { return value; }

    /**
     * Reverse lookup by code, e.g. valueOf(3) gives HighCountOpinion; any code outside 0 to 4
     * leaves the result null.
     */
    public static PerformanceListEnum valueOf(int index)
    {
        PerformanceListEnum performanceListEnum = null;
        switch (index)
        {
            case 0:
                performanceListEnum = RealIncome;
                break;
            case 1:
                performanceListEnum = HighOpinion;
                break;
            case 2:
                performanceListEnum = LowOpinion;
                break;
            case 3:
                performanceListEnum =HighCountOpinion;
                break;
            case 4:
                performanceListEnum= LowCountOpinion;
                break;
        }
        return performanceListEnum;
    }
}
