/*
 * Implements the login channel proxy for sign-in through an authorize web page. Init stores the
 * activity and callback and reads the client id and redirect URI from channelParams. Login creates
 * a fresh state and nonce and starts MirotroLoginAppleActivity, which reports back through
 * DoLoginSuccess or DoLoginCancel. DoLoginSuccess parses the query-string result, maps an error to
 * a cancel or a failure, and accepts only a matching state with a non-empty id_token. Every login
 * outcome reaches the stored callback through doLoginCallback.
 */
package com.mirotro.sdk.login.apple;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mirotro.sdk.login.base.MirotroLoginChannelCallback;
import com.mirotro.sdk.login.base.MirotroLoginChannelProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is static and shared with MirotroLoginAppleActivity, which reads clientId, redirectUri,
 * state and nonce to build the authorize URL.
 */
public class MirotroLoginApple implements MirotroLoginChannelProxy {
    private static final String TAG = "[MirotroLoginApple]";
    /**
     * Static so the activity can report without a reference to this instance. It stays null until
     * Init receives a non-null callback, and until then doLoginCallback drops results.
     */
    protected static MirotroLoginChannelCallback mCallback;
    protected static Activity mActivity;

    public static final int MirotroLoginAppleStatusFailure = -1;
    public static final int MirotroLoginAppleStatusSuccess = 0;
    public static final int MirotroLoginAppleStatusCancel = 3;

    // region module Information

    protected static String clientId = "";
    protected static String redirectUri = "";
    protected static String nonce = "";
    protected static String state = "";

    // endregion

    // region impl MirotroLoginChannelProxy

    @Override
    public void Init(Activity context, MirotroLoginChannelCallback callback, String channelParams) {
        // A null context or callback returns early without calling InitCallback, so the caller
        // gets no answer. A null context also leaves any earlier mActivity in place.
        if (context == null) {
            Log.d(TAG, "context is null!");
            return;
        }
        mActivity = context;

        if (callback == null) {
            Log.d(TAG, "callback is null!");
            return;
        }
        mCallback = callback;

        JSONObject data = null;
        // A missing key or bad JSON is swallowed, and the fields keep what they held before, which
        // is "" on first use. If AppKey parses but Extension1 is missing, clientId is updated and
        // redirectUri keeps its old value.
        try {
            data = new JSONObject(channelParams);
            clientId = data.getString("AppKey");
            redirectUri = data.getString("Extension1");
        } catch (JSONException ignored) {

        }


        // Example: {"AppKey":"x"} without Extension1 leaves redirectUri as "", which gives status
        // -1.
        if (clientId.isEmpty() || redirectUri.isEmpty()) {
            Log.e(TAG, "初始化失败！ clientId 为空。");
            mCallback.InitCallback(MirotroLoginAppleStatusFailure, "初始化失败，clientId redirectUri 参数为空", "");
        } else {
            mCallback.InitCallback(MirotroLoginAppleStatusSuccess, "初始化成功", "");
        }
    }

    @Override
    public void Login(Activity activity) {
        Activity context = activity;

        // A null activity falls back to the one saved by Init.
        if (activity == null) {
            context = mActivity;
        }

        if (context == null) {
            DoLoginFailure("context error!");
            return;
        }

        // New random values are made on each login. The activity puts them in the authorize URL,
        // and DoLoginSuccess compares the returned state with this one, so a reply to an earlier
        // attempt fails.
        state = UUID.randomUUID().toString();
        nonce = UUID.randomUUID().toString();

        context.startActivity(new Intent(context, MirotroLoginAppleActivity.class));
    }



    @Override
    public void Logout() {
        // Nothing is cleared here; success is reported at once.
        mCallback.LogoutCallback(MirotroLoginAppleStatusSuccess, "成功退出", "");
    }

    @Override
    public void GetUserInfo() {
        mCallback.GetUserInfoCallback(MirotroLoginAppleStatusFailure, "暂无渠道用户信息", "");
    }

    // endregion

    // region internal handle

    protected static void DoLoginSuccess(String params) {
        Log.d(TAG, "处理登录成功: " + params);
        // 处理参数
        Map<String, String> paramMap = parseQueryParams(params);
        // An error key takes priority. user_cancelled_authorize becomes a cancel with status 3.
        // Any other value is passed on as the failure message, including null from a bare "error"
        // with no "=".
        if (paramMap.containsKey("error")) {
            String error = paramMap.get("error");
            if ("user_cancelled_authorize".equals(error)) {
                DoLoginCancel();
            } else {
                DoLoginFailure(error);
            }
            return;
        }

        String responseState = safeGetValue(paramMap, "state");
        String idToken = safeGetValue(paramMap, "id_token");
        // Example: "state=abc&id_token=xyz" with a saved state of abc sends status 0 with
        // {"userId":"","idToken":"xyz"}, while state=old sends status -1.
        if (responseState.equals(state) && !idToken.isEmpty()) {
            JSONObject userInfo = new JSONObject();
            try {
                // userId is always sent empty; only the token identifies the user.
                userInfo.put("userId", "");
                userInfo.put("idToken", idToken);
            } catch (JSONException ignored) {

            }
            doLoginCallback(MirotroLoginAppleStatusSuccess, "登录成功", userInfo.toString());
        } else {
            DoLoginFailure("登录异常！");
        }
    }

    protected static void DoLoginFailure(String message) {
        doLoginCallback(MirotroLoginAppleStatusFailure, message, "");
    }

    /**
     * Wraps code, msg and data with messageToJson and passes the result as the third argument.
     * Nothing happens when Init never stored a callback.
     */
    protected static void doLoginCallback(int code, String msg, String data) {
        if (mCallback != null) {
            mCallback.LoginCallback(code, msg, MirotroLoginChannelProxy.messageToJson(code, msg, data));
        }
    }

    protected static void DoLoginCancel() {
        doLoginCallback(MirotroLoginAppleStatusCancel, "用户取消登录", "");
    }

    // endregion

    // region Helper Funcs

    private static Map<String, String> parseQueryParams(String params) {
        Map<String, String> map = new HashMap<>();
        // Example: "a=1&b=x=y&c" gives a→1, b→x=y and c→null. An empty string gives a single
        // entry, "" → null.
        String[] paramsArray = params.split("&");
        for (String paramStr : paramsArray) {
            // 限制分割次数为2，防止参数值中包含 "=" 号被截断
            String[] keyValue = paramStr.split("=", 2);
            if (keyValue.length == 2) {
                // For a repeated key, the later value overwrites the earlier one.
                map.put(keyValue[0], keyValue[1]);
            } else if (keyValue.length == 1) {
                map.put(keyValue[0], null);
            }
        }
        return map;
    }

    /**
     * An absent key or null map gives "".
     */
    private static String safeGetValue(Map<String, String> data, String key) {
        // A key that is present but has no "=" still returns null, not "".
        if (data == null || !data.containsKey(key)) {
            return "";
        }
        return data.get(key);
    }

    // endregion
}
