/*
 * Receives a login channel's events, each with the channel name, a result code and a message
 * string. The events cover init, login, token refresh, logout, user info and channel switching.
 */
package com.mirotro.sdk.android.MirotroUserV2.Channel;

/**
 * 登录渠道回调，channel 为渠道名（LOGIN_GOOGLE ...）
 */
public interface MirotroLoginListener {
    void initCallback(String channel, int code, String message);

    void loginCallback(String channel, int code, String message);

    void refreshTokenCallback(String channel, int code, String message);

    void logoutCallback(String channel, int code, String message);

    void getUserInfoCallback(String channel, int code, String message);

    void switchChannelCallback(String channel, int code, String message);
}
