/*
 * Lets the game receive statistics events as an event type, a view and an event name.
 */
package com.mirotro.sdk.android.MirotroUserV2;

/**
 * 统计事件回调，由游戏实现
 */
public interface MirotroUserStatisticsCallback {
    void Event(String eventType, String view, String event);
}
