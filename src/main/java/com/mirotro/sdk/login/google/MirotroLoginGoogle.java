/*
 * Connects Google Sign-In to the MirotroLoginChannelProxy interface through static state shared
 * with MirotroLoginGoogleActivity. Init reads an AppKey from a JSON string as the ID-token client
 * id, checks Google Play services, and builds the sign-in options. Login opens
 * MirotroLoginGoogleActivity, which builds the client from those options, runs the sign-in, and
 * reports through doLoginCallback. That activity caches the account for GetUserInfo. Logout clears
 * the cache and signs the client out.
 */
package com.mirotro.sdk.login.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mirotro.sdk.login.base.MirotroLoginChannelCallback;
import com.mirotro.sdk.login.base.MirotroLoginChannelProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 登录组件
 */
public class MirotroLoginGoogle implements MirotroLoginChannelProxy {
    private static String  TAG = "[mirotro]";

    /**
     * Google 没有初始化
     */
    private static final int GoogleLoginInitNot = -1;
    /**
     * Google 初始化成功
     */
    private static final int GoogleLoginInitSuccess = 1;
    /**
     * Google 初始化中
     */
    private static final int GoogleLoginInitializing = 0;
    /**
     * Google 初始化状态，用于记录当前Google是否成功初始化
     */
    private static int mInitStatus= GoogleLoginInitNot;
    /**
     * Google 登录成功
     */
    public  static final int MirotroLoginGoogleStatusSuccess = 0;
    /**
     * Google 登录失败
     */
    public  static final int MirotroLoginGoogleStatusFailure = -1;
    /**
     * Google 初始化 Token
     */
    private static String mInitToken;
    /**
     * Set by Init once the activity check passes. Login refuses to continue while it is null and
     * uses it when no activity is passed.
     */
    private static Activity mActivity;
    protected static MirotroLoginChannelCallback mCallback;
    /**
     * Built and stored by MirotroLoginGoogleActivity on every launch, so it stays null until the
     * first login attempt. That is why Logout checks it.
     */
    protected static GoogleSignInClient mGoogleSignInClient;
    /**
     * Built by Init from the AppKey token, and read by MirotroLoginGoogleActivity to create the
     * client.
     */
    protected static GoogleSignInOptions mGso;
    /**
     * Set only by a login whose user data was non-empty, and cleared by Logout.
     */
    protected static GoogleSignInAccount mCurrentAccount;

    /**
     * 初始化
     * @param activity
     * @param callback
     * @param data
     */
    @Override
    public void Init(Activity activity, MirotroLoginChannelCallback callback, String data) {
        internalInit(activity, callback, data);
    }

    @Override
    public void Login(Activity activity) {
        // All channel state is static, so the static internalLogin serves every instance.
        MirotroLoginGoogle.internalLogin(activity);
    }

    @Override
    public void Logout() {
        if (mCurrentAccount != null) {
            mCurrentAccount = null;
        }
        // Any exception from signOut is ignored, so Logout reports success either way. mCallback
        // must already have been set by Init.
        try {
            if (mGoogleSignInClient != null) {
                mGoogleSignInClient.signOut();
            }
        } catch (Exception e) {
        }
        mCallback.LogoutCallback(MirotroLoginGoogleStatusSuccess, "退出登录成功", "");
    }

    @Override
    public void GetUserInfo() {
        // The account is cached by MirotroLoginGoogleActivity only after a login whose user data
        // was non-empty.
        if (mCurrentAccount == null) {
            mCallback.GetUserInfoCallback(MirotroLoginGoogleStatusFailure, "尚未登录 Google 账号。", "");
            return;
        }
        // DoUserInfo returns an empty string when the required userId and idToken fields cannot be
        // written, and that case is reported as a failure.
        String data = DoUserInfo(mCurrentAccount);
        if (data.isEmpty()) {
            mCallback.GetUserInfoCallback(MirotroLoginGoogleStatusFailure, "获取用户信息失败", "");
            return;
        }
        mCallback.GetUserInfoCallback(MirotroLoginGoogleStatusSuccess, "获取用户信息成功", data);
    }

    /*
    Private Methods
     */
    /**
     * Google 登录渠道初始化
     */
    public void internalInit(Activity activity, MirotroLoginChannelCallback callback, String info){
        // Init does its work only while the status is still not-initialised. Failures before the
        // Play services check leave that status unchanged, so Init can be retried. Once the check
        // passes, later calls return at once with no callback.
        if (mInitStatus != GoogleLoginInitNot) {
            return;
        }

        // Without a callback there is no one to report the failure to, so it is only logged.
        if (callback == null) {
            Log.e(TAG, "Init: 参数 callback 为 null!");
            return;
        }
        mCallback = callback;

        if (activity == null) {
            Log.e(TAG, "Init: 参数 Activity 为 null!");
            mCallback.InitCallback(MirotroLoginGoogleStatusFailure, "参数 Activity 为 null!", "");
            return;
        }
        mActivity = activity;

        // info is expected to be a JSON object string that holds an AppKey string.
        if (info == null || info.isEmpty() ) {
            Log.e(TAG, "Init: 参数 googleLoginToken 为 null!");
            mCallback.InitCallback(MirotroLoginGoogleStatusFailure, "参数 googleLoginToken 为 null!", "");
            return;
        }
        // 从参数中读取 AppKey 作为 Token
        try {
            // A malformed string or a missing AppKey only prints a stack trace and leaves
            // mInitToken as it was. On a first call it stays null, so the check below reports
            // failure.
            JSONObject jsonObject = new JSONObject(info);
            mInitToken = jsonObject.getString("AppKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ((mInitToken == null) || mInitToken.isEmpty()) {
            Log.e(TAG, "Init: 参数 googleLoginToken 为 null!");
            mCallback.InitCallback(MirotroLoginGoogleStatusFailure, "参数 googleLoginToken 为 null!", "");
            return;
        }

        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS fails Init, including missing, disabled or out-of-date
        // Play services.
        int result = googleApi.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            Log.e(TAG, "Init: Google 服务不可用");
            mCallback.InitCallback(MirotroLoginGoogleStatusFailure, "Google 服务不可用", "");
            return;
        }
        // No asynchronous work happens between this status and the success status below.
        mInitStatus = GoogleLoginInitializing;
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        mGso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(mInitToken)
                .requestEmail()
                .requestProfile()
                .requestId()
                .build();
        mInitStatus = GoogleLoginInitSuccess;
        mCallback.InitCallback(MirotroLoginGoogleStatusSuccess, "初始化成功", "");
    }

    /**
     * Google 登录
     * @param activity 当前登录的第一个界面 Activity
     */
    public static void internalLogin(Activity activity) {
        Log.d(TAG, "Google: 开始登录 1");
        // If Init never received a callback, nothing can be reported, so the failure is only
        // logged.
        if (mInitStatus != GoogleLoginInitSuccess) {
            if (mCallback != null) {
                doLoginCallback(MirotroLoginGoogleStatusFailure, "心悦 Google 登录渠道尚未初始化", "");
            } else {
                Log.e(TAG, "Login: 心悦 Google 登录渠道尚未初始化");
            }
            return;
        }

        if (mActivity == null) {
            if (mCallback != null) {
                doLoginCallback(MirotroLoginGoogleStatusFailure, "心悦 Google 登录渠道跳转 Activity 为空", "");
            } else {
                Log.e(TAG, "Login: 心悦 Google 登录渠道跳转 Activity 为空");
            }
            return;
        }

        // The passed activity starts the sign-in screen; the Activity stored by Init stands in
        // when none is passed.
        Activity jumpActivity = activity;
        if (jumpActivity == null) {
            jumpActivity = mActivity;
        }

        Intent intent = new Intent();
        intent.setClass(jumpActivity, MirotroLoginGoogleActivity.class);
        // The call returns once the activity is launched; the login result reaches the caller
        // later from MirotroLoginGoogleActivity.
        jumpActivity.startActivity(intent);
        Log.d(TAG, "Google: 开始登录 2");
    }
    /**
     * Google: 处理用户数据
     * @param account
     * @return 用户信息
     */
    protected static String DoUserInfo(GoogleSignInAccount account) {
        Log.d(TAG, "Google: 处理用户数据");
        if (account == null){
            return "";
        }

        JSONObject extSdkParams = new JSONObject();
        String userId = account.getId().toString();
        String idToken = account.getIdToken();
        String email = "";
        String accountName = "";
        String displayName = "";
        // The optional fields share one try, so the first null leaves that field and every later
        // one empty. For example, a null email leaves email, accountName and displayName all as
        // empty strings.
        try {
            email = account.getEmail().toString();
            accountName = account.getAccount().name.toString();
            displayName = account.getDisplayName().toString();
        } catch (Exception e) {
        }
        Log.d(TAG, "handleSignInResult: userId = " + userId);
        // Only whether the ID token is present is logged, never the token itself.
        Log.d(TAG, "handleSignInResult: idToken = " + (idToken != null ? "***" : "null"));
        Log.d(TAG, "handleSignInResult: email = " + email);
        Log.d(TAG, "handleSignInResult: accountName = " + accountName);
        Log.d(TAG, "handleSignInResult: displayName = " + displayName);
        // Only these two fields are required; a failure here returns an empty string, which
        // callers treat as a failed login. JSONObject.put with a null value removes the key, so a
        // null idToken leaves the key out.
        try {
            extSdkParams.put("userId", userId);
            extSdkParams.put("idToken", idToken);
        } catch (JSONException e) {
            return "";
        }
        // Each optional field has its own try, so a failure on one does not drop the others.
        try {
            extSdkParams.put("email", email);
        } catch (JSONException e) {
        }
        try {
            extSdkParams.put("accountName", accountName);
        } catch (JSONException e) {
        }
        try {
            extSdkParams.put("displayName", displayName);
        } catch (JSONException e) {
        }

        return extSdkParams.toString();
    }

    /**
     * 返回登录反馈
     * @param code
     * @param message
     * @param data
     */
    protected static void doLoginCallback(int code, String message, String data) {
        // mCallback must be non-null here; internalLogin checks it before calling, and Init sets
        // it before the sign-in activity can run.
        String jsonMessage = MirotroLoginChannelProxy.messageToJson(code, message, data);
        mCallback.LoginCallback(code, message, jsonMessage);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
