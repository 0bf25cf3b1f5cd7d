/*
 * Lists the order-list categories, each with an int code from 0 to 5 that valueOf(int) maps back
 * to its constant.
 */
package com.dalvaren.as.enumerate;

public enum OrderListTypeEnum {
	Grab(0),// 待抢单
	Wait(1), // 待上门
	Processing(2), //　处理中
	Finsh(3),
    UnfinishedAfterCare(4),//未完成售后
    FinishedAfterCare(5);//完成售后

	private int value = 0;
	private OrderListTypeEnum(int value) { this.value = value; }
    public int getValue() { return value; }

    /**
     * Lookup by code, e.g. 3 gives Finsh; codes outside 0 to 5 fall through every case and yield
     * null, so callers must check the result.
     */
    public static OrderListTypeEnum valueOf(int index)
    {
        OrderListTypeEnum orderListTypeEnum = null;
        switch (index)
        {
            case 0:
                orderListTypeEnum = Grab;
                break;
            case 1:
                orderListTypeEnum = Wait;
                break;
            case 2:
                orderListTypeEnum = Processing;
                break;
            case 3:
                orderListTypeEnum =Finsh;
                break;
            case 4:
                orderListTypeEnum=UnfinishedAfterCare;
                break;
            case 5:
                orderListTypeEnum=FinishedAfterCare;
                break;
        }
        return orderListTypeEnum;
    }
}
