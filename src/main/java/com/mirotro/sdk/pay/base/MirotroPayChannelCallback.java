/*
 * Reports each pay channel step (init, product list, buy and consume) as a code, a message and a
 * JSON string.
 */
package com.mirotro.sdk.pay.base;

/**
 * 支付渠道回调：第三个参数为 MirotroPayChannelProxy.messageToJson 的结果
 */
public interface MirotroPayChannelCallback {
    void InitCallback(int code, String message, String json);

    void GetProductListCallback(int code, String message, String json);

    void BuyCallback(int code, String message, String json);

    void ConsumeCallback(int code, String message, String json);
}
