/*
 * Records pay events as debug log lines only: init, product-list steps with their result code, and
 * the start of a payment, each tagged with its channel.
 */
package com.mirotro.sdk.android.MirotroPayV2;

import com.mirotro.sdk.android.MirotroLog;

/**
 * 支付统计：SDK 没有统计上报，每个事件写一行日志
 */
public class MirotroPayStatistics {
    public static void StatisticsPayInit(String channel, String message) {
        MirotroLog.logD("[支付统计] 初始化 channel = " + channel + ", message = " + message);
    }

    public static void StatisticsPayGetProductList(String channel, String step, int code, String message) {
        MirotroLog.logD("[支付统计] 商品列表 channel = " + channel + ", step = " + step + ", code = " + code + ", message = " + message);
    }

    public static void StatisticsPayStart(String channel, String productId) {
        MirotroLog.logD("[支付统计] 开始支付 channel = " + channel + ", productId = " + productId);
    }
}
