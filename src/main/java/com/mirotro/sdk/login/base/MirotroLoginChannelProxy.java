/*
 * Defines the contract a loadable login channel implements: Init with a callback and its JSON
 * config, then Login, Logout and GetUserInfo, plus a shared helper for result JSON.
 */
package com.mirotro.sdk.login.base;

import android.app.Activity;

import com.mirotro.sdk.android.MirotroUserV2.MirotroUserTools;

/**
 * 登录渠道接口，由 MirotroLoginFactory 通过反射加载
 */
public interface MirotroLoginChannelProxy {
    /**
     * @param params 渠道配置 JSON，键为 MirotroLoginConfig 的字段名（AppKey、Extension1 ...）
     */
    void Init(Activity activity, MirotroLoginChannelCallback callback, String params);

    void Login(Activity activity);

    void Logout();

    void GetUserInfo();

    /**
     * {"code", "message", "data"}
     */
    static String messageToJson(int code, String message, String data) {
        // Delegates to MirotroUserTools.messageToJson, so channels and the user center share one
        // result format.
        return MirotroUserTools.messageToJson(code, message, data);
    }
}
