/*
 * Receives a pay channel's results, one method per operation, each with the channel name, a result
 * code and the channel's JSON.
 */
package com.mirotro.sdk.android.MirotroPayV2.channel;

/**
 * 支付渠道回调，data 为渠道的 JSON
 */
public interface MirotroPayListener {
    void initCallback(String channel, int code, String data);

    void getProductListCallback(String channel, int code, String data);

    void buyCallback(String channel, int code, String data);

    void consumeCallback(String channel, int code, String data);
}
