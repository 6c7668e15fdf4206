/*
 * Lets the game receive user-center results: init, login, logout, game timeout, and a request to
 * perform a guest login.
 */
package com.mirotro.sdk.android.MirotroUserV2;

/**
 * 用户中心回调，由游戏实现
 */
public interface MirotroUserCallback {
    void InitCallback(int code, String json);

    void LoginCallback(int code, String json);

    void LogoutCallback(int code, String json);

    void GameTimeOut(int code, String json);

    // 游客登录：游戏完成后调用 MirotroUser.OnGuestLogin
    void GuestLogin();
}
