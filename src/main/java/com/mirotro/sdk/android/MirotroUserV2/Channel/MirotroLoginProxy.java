/*
 * Defines a login channel as the user center uses it: Init with a listener, Login and Logout, its
 * name, an init status with the last result text, and hooks named after Activity lifecycle events
 * and onActivityResult.
 */
package com.mirotro.sdk.android.MirotroUserV2.Channel;

import android.app.Activity;
import android.content.Intent;

/**
 * 用户中心使用的登录渠道
 */
public interface MirotroLoginProxy {
    void Init(Activity activity, MirotroLoginConfig config, MirotroLoginListener listener);

    void Login(Activity activity);

    void Logout();

    String getName();

    /**
     * -1 未初始化，1 初始化中，0 初始化成功，2 初始化失败
     */
    int getStatus();

    String getResultString();

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
