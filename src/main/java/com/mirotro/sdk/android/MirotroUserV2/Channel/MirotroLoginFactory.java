/*
 * Adapts a login channel, found by class name at run time, to MirotroLoginProxy. The constructor
 * resolves the channel. Init serializes the config and passes a callback that forwards channel
 * events to MirotroLoginListener under this factory's name, while tracking init progress in
 * mStatus and mResultString for getStatus and getResultString. Login and Logout pass through when
 * a channel exists; the lifecycle hooks only log.
 */
package com.mirotro.sdk.android.MirotroUserV2.Channel;

import android.app.Activity;
import android.content.Intent;

import com.mirotro.sdk.android.MirotroLog;
import com.mirotro.sdk.login.base.MirotroLoginChannelCallback;
import com.mirotro.sdk.login.base.MirotroLoginChannelProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过反射加载登录渠道：className "MirotroLoginGoogle" 对应 com.mirotro.sdk.login.google.MirotroLoginGoogle。
 * 渠道不存在时，Init 通过 listener 以 -1 失败。
 */
public class MirotroLoginFactory implements MirotroLoginProxy {
    private static final String PREFIX = "MirotroLogin";

    private final String mName;
    /**
     * Null when the class could not be loaded or is not a MirotroLoginChannelProxy; Init, Login
     * and Logout each check it.
     */
    private MirotroLoginChannelProxy mChannel;
    /**
     * Init state, using the codes listed on MirotroLoginProxy.getStatus: -1 before Init, 1 while
     * waiting for the channel, then 0 or 2 after the channel's InitCallback.
     */
    private int mStatus = -1;
    /**
     * Last init message: either the channel's message or the missing-channel text.
     */
    private String mResultString = "";

    /**
     * @param name  渠道名，回调时使用
     * @param name2 渠道名（未使用）
     */
    public MirotroLoginFactory(String className, String name, String name2) {
        mName = name;
        // The package segment is the class name minus the prefix, lower-cased; a name without the
        // prefix gives an empty package segment.
        String pkg = className.startsWith(PREFIX) ? className.substring(PREFIX.length()).toLowerCase() : "";
        try {
            // Needs a no-argument constructor. Load or type failures are caught and logged,
            // leaving mChannel null.
            mChannel = (MirotroLoginChannelProxy) Class.forName("com.mirotro.sdk.login." + pkg + "." + className)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            MirotroLog.logE("登录渠道不存在 : " + className);
        }
    }

    @Override
    public void Init(Activity activity, MirotroLoginConfig config, MirotroLoginListener listener) {
        // Marked as in progress first, so a status read during the channel's init sees 1.
        mStatus = 1;
        if (mChannel == null) {
            // Without a channel, init fails at once with status 2 and code -1, and the message is
            // plain text rather than JSON.
            mStatus = 2;
            mResultString = "登录渠道不存在";
            listener.initCallback(mName, -1, mResultString);
            return;
        }

        JSONObject params = new JSONObject();
        // Keys match the config field names. A JSONException is only logged, so the channel may
        // then receive a partial object.
        try {
            params.put("ChannelName", config.ChannelName);
            params.put("AppKey", config.AppKey);
            params.put("status", config.status);
            params.put("ProtocolUrl", config.ProtocolUrl);
            params.put("PrivacyUrl", config.PrivacyUrl);
            params.put("className", config.className);
            params.put("Extension1", config.Extension1);
        } catch (JSONException e) {
            MirotroLog.logE("登录渠道参数错误 : " + e);
        }

        mChannel.Init(activity, new MirotroLoginChannelCallback() {
            @Override
            public void InitCallback(int code, String message, String json) {
                // Any non-zero code counts as failure; for example, code 5 gives status 2.
                mStatus = code == 0 ? 0 : 2;
                mResultString = message;
                // Init forwards the channel's message, while the other callbacks forward its JSON.
                listener.initCallback(mName, code, message);
            }

            @Override
            public void LoginCallback(int code, String message, String json) {
                listener.loginCallback(mName, code, json);
            }

            @Override
            public void LogoutCallback(int code, String message, String json) {
                listener.logoutCallback(mName, code, json);
            }

            @Override
            public void GetUserInfoCallback(int code, String message, String json) {
                listener.getUserInfoCallback(mName, code, json);
            }
        }, params.toString());
    }

    @Override
    public void Login(Activity activity) {
        // Login without a channel only logs, so the listener hears nothing.
        if (mChannel == null) {
            MirotroLog.logE("登录渠道不存在 : " + mName);
            return;
        }
        mChannel.Login(activity);
    }

    @Override
    public void Logout() {
        // Logout without a channel does nothing.
        if (mChannel != null) {
            mChannel.Logout();
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public String getResultString() {
        return mResultString;
    }

    // 生命周期：渠道接口没有生命周期方法，这里只记录
    private void logLifecycle(String event) {
        // Logs the channel name followed by the event name; the channel is never called from these
        // hooks.
        MirotroLog.logD(mName + " " + event);
    }

    @Override
    public void onCreate(Activity activity) {
        logLifecycle("onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        logLifecycle("onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        logLifecycle("onRestart");
    }

    @Override
    public void onPause(Activity activity) {
        logLifecycle("onPause");
    }

    @Override
    public void onResume(Activity activity) {
        logLifecycle("onResume");
    }

    @Override
    public void onStop(Activity activity) {
        logLifecycle("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        logLifecycle("onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        logLifecycle("onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the request code is logged; the result code and data are not.
        logLifecycle("onActivityResult " + requestCode);
    }
}
