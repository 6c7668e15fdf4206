/*
 * Carries a purchase outcome to BuyProductCallback: result code, message, order id and ext.
 */
package com.mirotro.sdk.android.MirotroPayV2;

/**
 * 支付结果
 */
public class MirotroPayV2BuyResult {
    public int code;
    public String message;
    public String orderId;
    public String ext;
}
