/*
 * Holds one row of the order table: order id, product id and ext, each defaulting to an empty
 * string.
 */
package com.mirotro.sdk.android.MirotroPayV2;

/**
 * 订单表的一行
 */
public class MirotroPaySQLParam {
    public String mirotroOrderId = "";
    public String mirotroProductId = "";
    public String ext = "";
}
