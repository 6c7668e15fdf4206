/*
 * Connects the Facebook login SDK to the MirotroLoginChannelProxy interface through static state
 * that every instance shares. Init stores the activity and the callback, then registers a login
 * listener with LoginManager on the shared CallbackManager. Login opens
 * MirotroLoginFacebookActivity, whose results come back through that manager to the listener. The
 * listener formats each outcome with doLoginCallback and hands it to mCallback. Init must run
 * before Login, because Login reports failure unless the init status is success.
 */
package com.mirotro.sdk.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mirotro.sdk.login.base.MirotroLoginChannelCallback;
import com.mirotro.sdk.login.base.MirotroLoginChannelProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook 登录组件
 */
public class MirotroLoginFacebook implements MirotroLoginChannelProxy {
    /**
     *  Facebook 登录成功
     */
    public static final int MirotroLoginFBStatusSuccess = 0;
    /**
     * Facebook 登录失败
     */
    public static final int MirotroLoginFBStatusFailure = -1;


    /**
     * Set by Init. Login refuses to continue while it is null, and it is the Activity that
     * actually starts the login screen.
     */
    private static Activity mActivity;
    /**
     * 当前登录成功后的名称
     */
    protected static String mCurrentUser;
    /**
     * Set by Init. doLoginCallback uses it directly, so Init must run before Login or before any
     * login result arrives.
     */
    protected static MirotroLoginChannelCallback mCallback;
    /**
     * 初始化状态：未初始化
     */
    private static final int InitStatusNot = -1;
    /**
     * 初始化状态：初始化成功
     */
    private static final int InitStatusSuccess = 1;
    /**
     * 初始化状态：初始化中
     */
    private static final int InitStatusInitializing = 0;
    /**
     * 初始化状态
     */
    protected static int mInitStatus = InitStatusNot;

    private static final String TAG = "[MirotroLoginFB]";
    /**
     * Created once when the class loads and shared with MirotroLoginFacebookActivity, which
     * forwards its results here. The login callback is registered on this same instance.
     */
    public static CallbackManager mFacebookCallbackManager = CallbackManager.Factory.create();





    @Override
    public void Init(Activity activity, MirotroLoginChannelCallback callback, String info) {
        // This channel does not use the info string.
        internalInit(activity, callback);
    }

    @Override
    public void Login(Activity activity) {
        internalLogin(activity);
    }

    @Override
    public void Logout() {
        internalLogout();
    }
    @Override
    public void GetUserInfo() {
    }

    /*
    Private Methods
     */

    private void  internalInit(Activity  activity,MirotroLoginChannelCallback callback){
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "开始初始化 Facebook 组件！");
        // The initialising status only lasts for the synchronous steps below, and success is set
        // at the end of this method.
        mInitStatus = InitStatusInitializing;
        // Results passed to mFacebookCallbackManager.onActivityResult reach this listener, which
        // turns each outcome into one doLoginCallback call.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "登录成功");
                        // On success, the access token is turned into a JSON string with userId
                        // and idToken, and that string is passed on as the data.
                        doLoginCallback(MirotroLoginFBStatusSuccess, "登录成功", DoUserInfo(loginResult.getAccessToken()));
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "取消登录");
                        doLoginCallback(MirotroLoginFBStatusFailure, "取消登录", "");
                    }
                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, "登录错误 :" + exception.getMessage());
                        doLoginCallback(MirotroLoginFBStatusFailure, "错误：" + exception.getMessage(), "");
                    }
                });
        // Success is reported as soon as the listener is registered, without contacting Facebook.
        // The status only switches to success after this call.
        mCallback.InitCallback(MirotroLoginFBStatusSuccess, "初始化成功", "");
        mInitStatus = InitStatusSuccess;
        Log.d(TAG, "结束初始化 Facebook 组件！");
    }

    private  void  internalLogin(Activity  activity){
        Log.d(TAG, "开始登录！");
        // Login goes on only after Init has finished, because only the end of Init sets the status
        // to success.
        if (mInitStatus != InitStatusSuccess) {
            doLoginCallback(MirotroLoginFBStatusFailure, "[心悦 Facebook 登录渠道]尚未初始化", "");
            return;
        }

        if (mActivity == null) {
            doLoginCallback(MirotroLoginFBStatusFailure, "[心悦 Facebook 登录渠道]跳转 Activity 为空", "");
            Log.e(TAG, "Login: [心悦 Facebook 登录渠道]跳转 Activity 为空");
            return;
        }

        // jumpActivity only supplies the Intent's context; the passed activity is used when given,
        // and the one from Init otherwise.
        Activity jumpActivity = activity;
        if (jumpActivity == null) {
            jumpActivity = mActivity;
        }

        Intent intent = new Intent();
        intent.setClass(jumpActivity, MirotroLoginFacebookActivity.class);
        // The screen is always started from the Activity stored by Init, which the check above
        // guarantees is non-null.
        mActivity.startActivity(intent);
    }
    private  void  internalLogout(){
        Log.d(TAG, "退出登录！");
        // Logout does not depend on the init status. It clears the cached user, signs out of
        // LoginManager, and reports success only if a callback was ever set.
        mCurrentUser = "";
        LoginManager.getInstance().logOut();
        if (mCallback != null) {
            mCallback.LogoutCallback(MirotroLoginFBStatusSuccess, "[心悦 Facebook 登录渠道]退出登录成功", "");
        }
    }

    /**
     * Facebook: 处理用户数据
     * @param token
     * @return 用户信息
     */
    protected static String DoUserInfo(AccessToken token) {
        Log.d(TAG, "Facebook: 处理用户数据");
        // A null token gives an empty string, the same data that the cancel and error paths send.
        if (token == null){
            return "";
        }
        JSONObject extSdkParams = new JSONObject();
        String id = token.getUserId();
        String idToken = token.getToken();
        try {
            extSdkParams.put("userId", id);
            extSdkParams.put("idToken", idToken);
        } catch (JSONException e) {
            return "";
        }
        return extSdkParams.toString();
    }

    protected static void doLoginCallback(int code, String message, String data) {
        // The caller receives the code and message twice: once raw, and once wrapped with the data
        // in the JSON string from messageToJson.
        String jsonMessage = MirotroLoginChannelProxy.messageToJson(code, message, data);

        mCallback.LoginCallback(code, message, jsonMessage);
    }

}
