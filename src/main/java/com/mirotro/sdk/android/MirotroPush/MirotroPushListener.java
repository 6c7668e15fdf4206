/*
 * Lets the game receive a pushed message's payload as a string.
 */
package com.mirotro.sdk.android.MirotroPush;

/**
 * 推送消息回调，由游戏实现
 */
public interface MirotroPushListener {
    void onPushedMessage(String payload);
}
