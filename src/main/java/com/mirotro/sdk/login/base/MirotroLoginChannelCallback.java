/*
 * Lets a login channel report init, login, logout and user-info results back to
 * MirotroLoginFactory, each with a code, a message and a JSON string.
 */
package com.mirotro.sdk.login.base;

/**
 * 登录渠道回调：code 为结果码，message 为说明，json 为 MirotroLoginChannelProxy.messageToJson 的结果
 */
public interface MirotroLoginChannelCallback {
    void InitCallback(int code, String message, String json);

    void LoginCallback(int code, String message, String json);

    void LogoutCallback(int code, String message, String json);

    void GetUserInfoCallback(int code, String message, String json);
}
