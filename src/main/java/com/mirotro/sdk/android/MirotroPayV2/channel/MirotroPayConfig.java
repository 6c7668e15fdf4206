/*
 * Per-channel pay settings passed to MirotroPayProxy.Init; status defaults to false.
 */
package com.mirotro.sdk.android.MirotroPayV2.channel;

/**
 * 支付渠道配置
 */
public class MirotroPayConfig {
    public boolean status = false;
}
