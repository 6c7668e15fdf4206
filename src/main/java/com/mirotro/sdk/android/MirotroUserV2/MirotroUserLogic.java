/*
 * Static controller that connects the host app, a Flutter user interface and third-party login
 * channels for the user module. Init checks its input, stores the config and activity, starts the
 * shared Flutter engine, channel and float ball, then asks Flutter for the server profile. With
 * code 0 it builds a proxy for each enabled channel, initializes each one, and reports the end
 * result through MirotroUserCallback once mInternalState reaches STATE_AVAILABLE. Outgoing calls
 * go through callFlutter with "user_"-prefixed names, while Flutter's calls enter
 * HandleFlutterNotification and are routed by the second segment of the name. Channel results come
 * back through the shared mLoginListener, and all state lives in static fields, so nearly every
 * method needs a prior Init that stored an activity.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.mirotro.sdk.android.MirotroLog;
import com.mirotro.sdk.android.MirotroLogic;
import com.mirotro.sdk.android.MirotroTools;
import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginConfig;
import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginFactory;
import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginListener;
import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginProxy;
import com.mirotro.sdk.android.MirotroUserV2.xinyoushe.XinyousheConfig;
import com.mirotro.sdk.android.MirotroUserV2.xinyoushe.XinyousheLoginInfo;
import com.mirotro.sdk.android.MirotroUserV2.xinyoushe.XinyousheManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: User模块中 Activity 的 逻辑实现
 */
public class MirotroUserLogic {
    /**
     * The same name is the key of the cached Flutter engine that showFlutterActivity opens, and
     * the SharedPreferences name passed to InitSharedPreferences in Init.
     */
    protected static String MirotroUserFlutterEngineName = "com.mirotro.sdk.flutter.engine";

    private static final String TAG = "[MirotroUserLogic]";
    /**
     * Every outgoing method name below starts with this prefix. HandleFlutterNotification accepts
     * incoming calls only when the text before the first underscore is "user", so both directions
     * share one namespace on the Flutter channel.
     */
    protected static String prefix = "user_";

    /**
     * Sent by InitFlutterParam with the config JSON. Flutter's reply carries the server profile
     * and a code that decides whether channel setup continues.
     */
    protected static String nativeCallFlutterMethodInit = prefix + "nativeCallFlutterMethodInit";
    protected static String nativeCallFlutterMethodLogout = prefix + "nativeCallFlutterMethodLogout";

    protected static String nativeCallFlutterMethodGetUserInfo = prefix + "nativeCallFlutterMethodGetUserInfo";

    protected static String nativeCallFlutterMethodChannelInit = prefix + "nativeCallFlutterMethodChannelInit";

    protected static String nativeCallFlutterMethodChannelLoginResult = prefix + "nativeCallFlutterMethodChannelLoginResult";

    protected static String nativeCallFlutterMethodBindLoginResult = prefix + "nativeCallFlutterMethodBindLoginResult";
    protected static String nativeCallFlutterMethodPrepareLoginView = prefix + "nativeCallFlutterMethodPrepareLoginView";
    protected static String nativeCallFlutterMethodDoLoginView = prefix + "nativeCallFlutterMethodDoLoginView";
    protected static String nativeCallFlutterMethodSDKEnd = prefix + "nativeCallFlutterMethodSDKEnd";
    protected static String nativeCallFlutterMethodShowBindView = prefix + "nativeCallFlutterMethodShowBindView";
    protected static String nativeCallFlutterMethodChannelLogin = prefix + "nativeCallFlutterMethodChannelLogin";
    protected static String nativeCallFlutterMethodShowLogin = prefix + "nativeCallFlutterMethodShowLogin";
    protected static String nativeCallFlutterMethodPhoneFastLogin = prefix + "nativeCallFlutterMethodPhoneFastLogin";
    protected static String nativeCallFlutterMethodPhoneFastInit = prefix + "nativeCallFlutterMethodPhoneFastInit";

    // 当前登录进行状态（旧）
    protected static int LOGIN_STATUS = 0;
    // 登录进行状态正常
    private static final int LOGIN_STATUS_OK = 0;
    // 登录进行状态进行中
    private static final int LOGIN_STATUS_ING = 1;

    /**
     * These values are only compared as numbers in Init: 0 means ready, 1 to 9 count as
     * initialization in progress, and 10 lets Init start over. Setup runs 10, 9, 8, then either
     * straight to 0 or through 7 and 6 to 0; each failure path sets 10 again.
     */
    private static final int STATE_AVAILABLE = 0;
    private static final int STATE_INIT_CHANNEL_AFTER = 6;
    private static final int STATE_INIT_CHANNEL_BEFORE = 7;
    private static final int STATE_INIT_FLUTTER = 8;
    private static final int STATE_INITIALING = 9;
    private static final int STATE_NOT_INITIALIZE = 10;

    /**
     * Starts at STATE_NOT_INITIALIZE, so the first Init call passes both state guards.
     */
    private static int mInternalState = STATE_NOT_INITIALIZE;

    /**
     * Set by Init and used by every runOnUiThread post in this class, so most methods need a prior
     * Init that got past the null-activity check.
     */
    private static Activity mActivity;
    // The one lifecycle listener of the last Init; a later Init replaces it.
    private static Application.ActivityLifecycleCallbacks mLifecycleCallbacks;
    // SDK初始化时保存 Application ID
    protected static MirotroUserConfig mConfig;
    // SDK初始化的 回调
    private static MirotroUserCallback mCallback;
    // 渠道列表数据
    private static Map<String, MirotroLoginProxy> mLoginChannelMap;

    // 统计事件的回调
    private static MirotroUserStatisticsCallback mStatisticsCallback;
    // 后台配置数据
    private static MirotroUserProfile mUserProfile;

    // 当前用户
    private static MirotroUserModel mCurrentUser = null;

    /**
     * The login UI activity. When it is non-null, it is finished on login or close, and
     * openBrowser uses it to host the web view.
     */
    protected static MirotroUserActivity mMirotroUserActivity = null;

    /**
     * Holds the raw LOGIN_GOOGLE login message from loginCallback until ResponseFlutterLogin
     * attaches it to the user; cleared on logout.
     */
    private static String mChannelUserInfo = "";

    /**
     * In-memory copy of the persisted channel name; GetCurrentLoginChannel fills it lazily from
     * preferences.
     */
    private static String mCurrentLoginChannel = "";

    /**
     * Set true when Flutter accepts the bind view, and false when that call errors or is not
     * implemented.
     */
    protected static boolean isBindLogic = false;
    /**
     * One-shot flag set by ResponseFlutterBindLogin, so that the next channel loginCallback is
     * routed to the bind result instead of a normal login.
     */
    protected static boolean isDoBindLogin = false;
    /**
     * Pending reply for Flutter's guest ("Youke") request. It is filled in
     * HandleFlutterNotification and answered once by OnGuestLogin.
     */
    private static MethodChannel.Result mYoukeResult;

    /**
     * 初始化 SDK
     *
     * @param activity 初始化的Activity
     * @param config   初始化参数
     */
    public static void Init(Activity activity, MirotroUserConfig config, MirotroUserCallback callback) {
        // Init report codes are 0 for already ready, 1 for in progress, and -1 for a bad activity
        // or config. Any state from 1 through 9 counts as busy, so only STATE_NOT_INITIALIZE (10)
        // lets setup start.
        if (mInternalState == STATE_AVAILABLE) {
            callback.InitCallback(0, MirotroUserTools.GetOnlyMessageJson("已经初始化！"));
            return;
        } else if (mInternalState <= STATE_INITIALING && mInternalState > STATE_AVAILABLE) {
            MirotroLog.logD("当前状态 = " + mInternalState);
            callback.InitCallback(1, MirotroUserTools.GetOnlyMessageJson("SDK 初始化中"));
            return;
        }
        // 初始化 回调不能为空
        if (callback == null) {
            MirotroLog.logE("初始化回调为空");
            return;
        }
        // Stored before the activity check, so that later steps and error paths have a callback to
        // report to.
        mCallback = callback;
        // 验证Activity是否为空
        if (activity == null) {
            callback.InitCallback(-1, MirotroUserTools.GetOnlyMessageJson("Activity is null!"));
            return;
        }
        mActivity = activity;

        // The shared MirotroLogic instance gets the same activity, because its engine, channel and
        // context are used by showFlutterActivity and callFlutter.
        MirotroLogic.getInstance().mActivity = activity;

        // 用于判断所在Activity是否被销毁，如果所在Activity被销毁，则调用系统暂停接口
        if (mLifecycleCallbacks != null) {
            // Removing the previous listener before adding a new one keeps a single registration
            // when Init runs again, so SDKEnd is not fired once for each earlier Init.
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the activity given to the latest Init triggers SDKEnd; the destruction of
                // any other activity is ignored.
                if (activity == mActivity) {
                    SDKEnd();
                }
            }
        };
        mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);

        MirotroLogic.getInstance().setMirotroActivity(activity);

        // This check runs after the activity and listener are stored. A rejected config therefore
        // leaves them set, while mInternalState stays at STATE_NOT_INITIALIZE so Init can be
        // called again.
        if (config == null || (config != null && config.MirotroAppId.isEmpty())) {
            callback.InitCallback(-1, MirotroUserTools.GetOnlyMessageJson("config or mirotro appId is null!"));
            return;
        }

        // From here on, a second Init gets code 1 until a final callback moves the state to 0 or
        // back to 10.
        mInternalState = STATE_INITIALING;

        mConfig = config;
        MirotroLogic.getInstance().MirotroConfig = config;
        MirotroLogic.getInstance().MirotroAppId = config.MirotroAppId;
        MirotroLog.showLog = config.ShowLog;
        // Preferences are set up here, before the device UUID is read and before any login channel
        // name is stored.
        MirotroUserTools.InitSharedPreferences(activity, MirotroUserFlutterEngineName);
        // Set before InitMirotro, which serializes mConfig and sends it to Flutter.
        MirotroUserLogic.mConfig.distinctId = MirotroUserTools.GetDeviceUUID();

        // Setup continues asynchronously. The final outcome reaches mCallback.InitCallback from
        // InitFlutterParam, InitChannelLogin or DoChannelInit.
        InitMirotro();
    }


    /**
     * 显示登录界面
     */
    protected static void Login() {
        // Without an activity nothing is reported, because every later step posts to its UI
        // thread.
        if (getActivity() == null) {
            return;
        }

        // Login callback codes here are -1 when the SDK is not ready, 0 when a user is already
        // logged in, and 1 when the Flutter UI could not be prepared.
        if (mInternalState != STATE_AVAILABLE) {
            DoLoginCallback(-1, MirotroUserTools.GetOnlyMessageJson("SDK 未初始化或者初始化错误"));
            return;
        }

        // 登录成功无需打开登录页面
        if (mCurrentUser != null && mCurrentUser.getCode() == 0) {
            DoLoginCallback(0, mCurrentUser.getCallbackInfo());
            return;
        }

        // 防止未登录成功，点击第二次
        if (LOGIN_STATUS == LOGIN_STATUS_ING) {
            return;
        }

        callFlutter(nativeCallFlutterMethodPrepareLoginView, "", new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                String value = "";
                if (result != null) {
                    value = result.toString();
                }
                // The UI opens only when Flutter replies with the exact string "success". A null
                // reply becomes "" and yields code 1.
                if (value.equals("success")) {
                    showFlutterActivity();
                } else {
                    DoLoginCallback(1, "");
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                DoLoginCallback(1, "");
            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * 退出登录
     */
    protected static void Logout() {
        if (getActivity() == null) {
            return;
        }

        // The Flutter side performs the logout. Local user state is cleared only when Flutter
        // sends the logout notification handled by ResponseFlutterLogout.
        getActivity().runOnUiThread(() -> {
            callFlutter(nativeCallFlutterMethodLogout, "");
        });

    }

    /**
     * 绑定账号
     */
    protected static void BindAccount() {
        if (getActivity() == null) {
            return;
        }

        // 只有已登录才能绑定
        if (mCurrentUser != null && mCurrentUser.getCode() == 0) {

        } else {
            Log.d(TAG, "尚未登录，不能进行绑定");
            return;
        }

        getActivity().runOnUiThread(() -> {
            callFlutter(nativeCallFlutterMethodShowBindView, "", new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    // The flag is set before the UI opens, once preparing the bind view has
                    // succeeded.
                    isBindLogic = true;
                    showFlutterActivity();
                }

                @Override
                public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    isBindLogic = false;
                }

                @Override
                public void notImplemented() {
                    isBindLogic = false;
                }
            });
        });
    }

    /**
     * 游客登录结果回传给 Flutter
     *
     * @param result 登录结果
     */
    protected static void OnGuestLogin(String result) {
        // The stored result is cleared after one use. A second call, or a call with no pending
        // guest request, does nothing.
        if (mYoukeResult != null) {
            mYoukeResult.success(result);
            mYoukeResult = null;
        }
    }

    private static void showFlutterActivity() {
        getActivity().runOnUiThread(() -> {
            // This opens the activity on the engine already cached under
            // MirotroUserFlutterEngineName. That engine has to be in the FlutterEngineCache before
            // this runs.
            FlutterActivity.CachedEngineIntentBuilder builder = new FlutterActivity.CachedEngineIntentBuilder(
                    MirotroUserActivity.class, MirotroUserFlutterEngineName);

            // With a transparent background, the activity underneath stays visible around the
            // Flutter UI.
            builder.backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent);
            // The intent is built and started from MirotroLogic's context, not from mActivity.
            Intent intent = builder.build(MirotroLogic.getInstance().getContext());
            MirotroLogic.getInstance().getContext().startActivity(intent);


        });
    }

    /**
     * 初始化悬浮球（在指定 activity 中初始化和显示）
     *
     * @param activity Activity
     */
    public static void FloatBallInit(Context activity) {
        // The post uses the UI thread of the SDK activity, but the float ball is bound to the
        // context passed in.
        getActivity().runOnUiThread(() -> MirotroUserFloatBall.getInstance().Init(activity));
    }

    /**
     * 显示悬浮球
     */
    public static void ShowFloatBall() {
        MirotroLog.logD("显示悬浮球！");

        getActivity().runOnUiThread(() -> MirotroUserFloatBall.getInstance().show());

        // mUserProfile is set by DoUserProfile after a successful init reply, so this method needs
        // a completed init.
        MirotroLog.logD("显示气泡 ：" + mUserProfile.isShowBubble());
        // 打开气泡
        if (mUserProfile.isShowBubble()) {
            getActivity().runOnUiThread(() -> MirotroUserFloatBall.getInstance().BubbleShow(mUserProfile.getBubbleTitle()));
        }
    }


    /**
     * 获取用户数据
     *
     * @return 用户信息数据模型
     */
    public static MirotroUserModel GetUserInfo() {
        // Before login and after logout there is no user, and null is returned.
        MirotroLog.logD("获取用户数据 = " + (mCurrentUser == null ? null : mCurrentUser.toInfo()));
        return mCurrentUser;
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public static void SetStatisticsCallback(MirotroUserStatisticsCallback callback) {
        // May be null, because ResponseStatistics checks for null before forwarding events.
        mStatisticsCallback = callback;
    }

    protected static void doFlutterLogin() {
        // Only a failure is reported, as code 1. On success the outcome arrives later through
        // Flutter's login notification.
        callFlutter(nativeCallFlutterMethodDoLoginView, "", new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {

            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                DoLoginCallback(1, "");
            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * @return Activity
     */
    private static Activity getActivity() {
        // Returns the activity stored by Init, or null before Init has stored one.
        return mActivity;
    }


    private static void InitMirotro() {
        // State 8 marks the Flutter setup step for Init's busy check.
        mInternalState = STATE_INIT_FLUTTER;

        // The engine and channel are created before InitFlutterParam, which calls Flutter through
        // that channel. The float ball is set up first, so its listener is in place.
        getActivity().runOnUiThread(() -> {
            // 初始化 flutter
            MirotroLogic.getInstance().InitFlutterEngine();
            MirotroLogic.getInstance().InitFlutterChannel();
            // 初始化 悬浮球
            InitFloatBall();
            InitFlutterParam();
        });
    }

    /**
     * 初始化渠道信息
     */
    protected static void InitChannelMap() {
        // Only adds proxies. Entries already in the map are kept, so a repeated init does not
        // create a second proxy for a channel.
        MirotroLog.logD("初始化渠道登录数据");
        if (mLoginChannelMap == null) {
            mLoginChannelMap = new HashMap<>();
        }

        // With no configured channels the map stays empty, and InitChannelLogin then finishes init
        // directly.
        if (mUserProfile.getLoginConfigMap().values().size() == 0) {
            return;
        }

        for (MirotroLoginConfig loginConfig : mUserProfile.getLoginConfigMap().values()) {
            // Only enabled configs are used. The channel name is the map key that Flutter later
            // sends for login and bind.
            if (!mLoginChannelMap.containsKey(loginConfig.ChannelName) && loginConfig.status) {
                MirotroLoginFactory loginFactory = new MirotroLoginFactory(loginConfig.className, loginConfig.ChannelName, loginConfig.ChannelName);
                mLoginChannelMap.put(loginConfig.ChannelName, loginFactory);
                MirotroLog.logD("添加渠道 ： " + loginConfig.ChannelName);
            }
        }
    }

    protected static void InitChannelLogin() {

        // With no channels there is nothing to wait for, so init completes here with code 0.
        if (mLoginChannelMap == null || mLoginChannelMap.isEmpty()) {
            mInternalState = STATE_AVAILABLE;
            mCallback.InitCallback(0, "{\"message\": \"success!\"}");
            return;
        }

        MirotroLog.logD("InitChannelLogin:  初始化渠道！");
        // State 7 holds while the proxies initialize; their initCallback may complete init before
        // this loop ends.
        mInternalState = STATE_INIT_CHANNEL_BEFORE;
        for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
            String name = proxy.getName();
            // The config is looked up in the profile map by the proxy's name, the same name
            // InitChannelMap used as the key.
            MirotroLoginConfig loginConfig = mUserProfile.getLoginConfigMap().get(name);


            // The LOGIN_APPLE channel gets its callback address in Extension1. The address is
            // chosen by whether mConfig.env equals MirotroUserConfig.os, and the value is already
            // URL-encoded.
            if ("LOGIN_APPLE".equals(name)) {
                if (mConfig.env == MirotroUserConfig.os) {
                    loginConfig.Extension1 = "https%3A%2F%2Fos.account-host.example%2Fservice_user%2Fapi%2Fv3%2FappleWebCallback";
                } else {
                    loginConfig.Extension1 = "https%3A%2F%2Faccount-host.example%2Fservice_user%2Fapi%2Fv3%2FappleWebCallback";
                }
            }

            // Each proxy reports back through the shared mLoginListener, whose initCallback calls
            // DoChannelInit.
            proxy.Init(mActivity, loginConfig, mLoginListener);
            MirotroLog.logD("初始化渠道： " + loginConfig.ChannelName);
        }

        // A proxy may call back synchronously inside Init and set the state to 0 through
        // DoChannelInit. This guard keeps that result instead of overwriting it with 6.
        if (mInternalState != STATE_AVAILABLE) {
            mInternalState = STATE_INIT_CHANNEL_AFTER;
        }

    }

    /**
     * 获取 Flutter 初始化参数
     */
    private static void InitFlutterParam() {
        MirotroLog.logD("获取初始化参数");

        // The reply is the server profile JSON with a top-level code. Code 0 continues to channel
        // setup; any other code is reported as 7, with serverCode and the reply's msg.
        callFlutter(nativeCallFlutterMethodInit, mConfig.ToJsonString(), new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                // A null reply becomes the text "null", which JSONObject rejects, so it ends in
                // code 6.
                String resultString = "null";
                if (result != null) {
                    resultString = result.toString();
                }
                //输出打印
                MirotroLog.logD("心悦 SDK 后台回调 success: " + resultString);

                // 业务处理
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject resultObject = new JSONObject(resultString);

                    // getInt throws JSONException when "code" is missing, so that case also lands
                    // in the code 6 branch.
                    int code = resultObject.getInt("code");
                    if (code == 0) {

                        // The order matters: the profile must exist before InitChannelMap reads
                        // its login configs and InitChannelLogin looks up each config.
                        DoUserProfile(resultString);
                        // 渠道初始化
                        InitChannelMap();
                        InitChannelLogin();

                    } else {
                        jsonObject.put("serverCode", code);
                        jsonObject.put("message", resultObject.getString("msg"));
                        // Resetting to 10 lets a later Init start over.
                        mInternalState = STATE_NOT_INITIALIZE;
                        mCallback.InitCallback(7, jsonObject.toString());
                    }

                } catch (JSONException e) {
                    mInternalState = STATE_NOT_INITIALIZE;
                    mCallback.InitCallback(6, "{\"message\": \"json error!\"}");
                }
            }

            @Override
            public void error(@Nullable String errorCode, @Nullable String errorMessage,
                              @Nullable Object errorDetails) {
                // A channel error reports the same code 6 as a parse failure.
                MirotroLog.logD("error:  " + errorCode + errorMessage, "[MirotroUserLogic]");
                mInternalState = STATE_NOT_INITIALIZE;
                mCallback.InitCallback(6, "{\"message\": \"json error!\"}");
            }

            @Override
            public void notImplemented() {
                // There is no callback and no state change here, so the state stays at
                // STATE_INIT_FLUTTER and later Init calls get code 1.
                MirotroLog.logD("notImplemented: ", "[MirotroUserLogic]");
            }
        });
    }

    /**
     * 初始化 FloatBall
     */
    private static void InitFloatBall() {
        MirotroLog.logD("初始化悬浮球");
        // 悬浮球 单例
        MirotroUserFloatBall.getInstance().Init(getActivity());
        MirotroUserFloatBall.getInstance().setListener(new MirotroUserFloatBall.FloatingLayerListener() {
            @Override
            public void onClick() {
                // Tapping the ball opens the user center through XinyousheManager.
                ShowUserCenter();
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onBubbleClick() {
                // The bubble is cached on both click and close, and on click this happens before
                // the link opens; what cacheBubble stores is decided by MirotroUserProfile.
                mUserProfile.cacheBubble();
                // 打开链接
                openUrlWithOther(mUserProfile.getBubbleLink());
            }

            @Override
            public void onBubbleClose() {
                mUserProfile.cacheBubble();
            }
        });
    }

    /**
     * 显示用户中心
     */
    protected static void ShowUserCenter() {
        // XinyousheInit runs in DoUserProfile only when the profile enables the float ball, and
        // this method is reached from a click on that ball.
        XinyousheManager.getInstance().XinyousheShow();
    }

    /**
     * 初始化 UserProfile
     *
     * @param data 数据字符串
     */
    protected static void DoUserProfile(String data) {
        // Replaces any earlier profile. ShowFloatBall, getProfile and the agreement getters read
        // it afterwards.
        mUserProfile = new MirotroUserProfile(data);
        if (mUserProfile.isShowFloatBall()) {
            // The user-center manager receives the full config as JSON, and only when the profile
            // enables the float ball.
            XinyousheConfig xinyousheConfig = new XinyousheConfig(mConfig.ToJsonString());
            XinyousheManager.getInstance().XinyousheInit(getActivity(), xinyousheConfig);
        }
    }

    private static void channelLogout() {
        getActivity().runOnUiThread(() -> {
            // Every registered proxy is logged out, not only the current login channel.
            if (mLoginChannelMap != null && mLoginChannelMap.size() > 0) {
                for (Map.Entry<String, MirotroLoginProxy> entry : mLoginChannelMap.entrySet()) {
                    entry.getValue().Logout();
                }
            }
        });
    }

    /**
     * 打开 WebView
     *
     * @param url Url链接
     */
    public static void openBrowser(String url) {
        // When the login UI activity is open, the web view opens above it; otherwise the SDK
        // activity hosts it.
        Activity activity = mMirotroUserActivity == null ? getActivity() : mMirotroUserActivity;
        MirotroTools.openUrlWithWebView(activity, url);
    }

    /**
     * 跳转到用户系统之外的链接
     *
     * @param url 链接
     */
    private static void openUrlWithOther(String url) {
        // ACTION_VIEW hands the URL to whichever app the system chooses, outside the SDK's web
        // view.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        getActivity().startActivity(intent);
    }

    private static void updateUserInfo() {
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                // The reply is ignored when no user exists, for example when it arrives after
                // logout.
                if (mCurrentUser != null && result != null) {
                    MirotroLog.logD("更新用户数据 ： " + result.toString());
                    mCurrentUser.updateUserInfo(result);

                    // The updated info is also passed to the user center as a login.
                    XinyousheLoginInfo xinyousheLoginInfo = new XinyousheLoginInfo(GetUserInfo().toInfo());
                    XinyousheManager.getInstance().XinyousheLogin(xinyousheLoginInfo);
                }
            }

            @Override
            public void error(@Nullable String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        };
        // A single space is sent as the argument; errors and missing implementations are ignored.
        callFlutter(nativeCallFlutterMethodGetUserInfo, " ", result);
    }

    private static void DoChannelInit() {

        // 防止是单个渠道回执时 有多个渠道同时回执
        if (mLoginChannelMap.values().size() > 1) {
            for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
                if (proxy.getStatus() != 1 && proxy.getStatus() != -1) {
                    continue;
                }
                return;
            }
        }

        // Report for one channel:
        // {"code":0,"message":...,"data":{"LOGIN_GOOGLE":{"status":s,"message":m}}}, with one data
        // entry per proxy name.
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("code", 0);
            resultObject.put("message", "心悦 SDK 初始化完毕");

            JSONObject dataObject = new JSONObject();
            for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
                JSONObject channelObject = new JSONObject();
                MirotroLog.logD("proxy name = " + proxy.getName());
                MirotroLog.logD("proxy status = " + proxy.getResultString());
                channelObject.put("status", proxy.getStatus());
                channelObject.put("message", proxy.getResultString());
                dataObject.put(proxy.getName(), channelObject);
            }
            resultObject.put("data", dataObject);

        } catch (JSONException ignored) {

        }
        // Init ends with code 0 even when channels reported failure; each channel's status sits
        // inside data.
        mInternalState = STATE_AVAILABLE;
        mCallback.InitCallback(0, resultObject.toString());
    }

    /**
     * 渠道初始化回调
     *
     * @param channel 渠道信息
     */
    private static void DoCallFlutterMethodChannelInit(String channel) {
        // Flutter receives the channel name after that channel reports code 0; the outcome of the
        // call is only logged.
        callFlutter(nativeCallFlutterMethodChannelInit, channel, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                MirotroLog.logD("DoCallFlutterMethodChannelInit: success！");
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                MirotroLog.logE("DoCallFlutterMethodChannelInit: error！");
            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * 渠道登录回调转发
     *
     * @param channel 渠道名称
     * @param content 登录数据
     */
    private static void DoCallFlutterMethodChannelLoginResult(String channel, String content) {
        // Flutter receives {"channel": name, "content": raw channel message} and handles the rest
        // of the login.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("channel", channel);
            jsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callFlutter(nativeCallFlutterMethodChannelLoginResult, jsonObject.toString(), new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                MirotroLog.logD("nativeCallFlutterMethodChannelLoginResult: success！");
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                MirotroLog.logE("nativeCallFlutterMethodChannelLoginResult: error！");
            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * Same payload as a channel login result, but sent to the bind handler; this method is called
     * only on the path chosen by isDoBindLogin.
     */
    private static void DoCallFlutterMethodBindLoginResult(String channel, String content) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("channel", channel);
            jsonObject.put("content", content);
        } catch (JSONException e) {
            Log.d(TAG, "渠道登录 json 错误 " + e);
        }

        callFlutter(nativeCallFlutterMethodBindLoginResult, jsonObject.toString(), new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                MirotroLog.logD("nativeCallFlutterMethodBindLoginResult: success！");
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                MirotroLog.logE("nativeCallFlutterMethodBindLoginResult: error！");
            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * 方法回调
     *
     * @param call   Flutter返回
     * @param result 返回结果
     */
    public static void HandleFlutterNotification(MethodCall call, MethodChannel.Result result) {

        // Example: "user_notificationNativeOpenUrl" splits into "user" and
        // "notificationNativeOpenUrl". Only the second segment picks the branch, so any further
        // underscore segments are ignored, and calls with any other prefix return without a reply.
        String methodName = call.method;
        String[] strings = methodName.split("_");
        if (strings.length < 2 || !strings[0].equals("user")) {
            return;
        }

        String notification = strings[1];
        //方法调用
        String arguments = (String) call.arguments;
        if (notification.equals(notificationNativeLoginSuccess)) {
            ResponseFlutterLogin(arguments);
            // Only the login, data storage and channel login branches reply at once. Guest login
            // replies later through OnGuestLogin, and the other branches send no reply.
            result.success("");

        } else if (notification.equals(notificationNativeGameTimeOut)) {
            ResponseFlutterGameTimeOut(arguments);

        } else if (notification.equals(notificationNativeLogout)) {
            ResponseFlutterLogout();

        } else if (notification.equals(notificationNativeOpenUrl)) {
            openBrowser(arguments);

        } else if (notification.equals(notificationNativeOpenUrlWithOther)) {
            openUrlWithOther(arguments);

        } else if (notification.equals(notificationNativeDataStorage)) {
            result.success(MirotroUserTools.dataStorage(arguments));

        } else if (notification.equals(notificationNativeChannelLogin)) {
            ResponseChannelLogin(arguments);
            result.success("");

        } else if (notification.equals(notificationNativeStatistics)) {
            ResponseStatistics(arguments);

        } else if (notification.equals(notificationNativeLogoutChannel)) {
            ResponseFlutterLogoutChannel(arguments);

        } else if (notification.equals(notificationNativeUpdateUserInfo)) {
            ResponseFlutterUpdateUserInfo(arguments);

        } else if (notification.equals(notificationNativeClose)) {
            ResponseFlutterClose();
        } else if (notification.equals(notificationNativeBindLogin)) {
            ResponseFlutterBindLogin(arguments);
        } else if (notification.equals(notificationNativeYoukeLogin)) {
            // The result is stored before GuestLogin, so an immediate OnGuestLogin call finds it;
            // a new request replaces an unanswered one.
            mYoukeResult = result;
            ResponseFlutterYoukeLogin();
        } else {
            Log.e(TAG, "InitFlutterChannel: method " + notification + " not found!");
        }
    }

    /**
     * 调用 Flutter 回调
     *
     * @param method 回调参数_方法
     * @param data   回调 参数
     * @param result 结果
     */
    public static void callFlutter(String method, Object data, MethodChannel.Result result) {
        // MethodChannel.invokeMethod has to run on the platform main thread, so calls made from
        // channel SDK callbacks are posted there. This needs the activity stored by Init.
        getActivity().runOnUiThread(() -> {
            MirotroLogic.getInstance().GetFlutterChannel().invokeMethod(method, data, result);
        });
    }

    /**
     * 调用 Flutter 回调
     *
     * @param method 回调参数_方法
     * @param data   回调 参数
     */
    public static void callFlutter(String method, Object data) {
        getActivity().runOnUiThread(() -> {
            MirotroLogic.getInstance().GetFlutterChannel().invokeMethod(method, data);
        });
    }

    /**
     * 处理 Flutter 登录回调
     *
     * @param arguments 回调参数
     */
    protected static void ResponseFlutterLogin(String arguments) {
        // Runs on the UI thread because it finishes the login activity and may show the float
        // ball.
        getActivity().runOnUiThread(() -> {
            // 关闭activity
            if (mMirotroUserActivity != null) {
                mMirotroUserActivity.finish();
            }

            // Only a null user is built from the arguments. When a user model already exists it is
            // kept, and the new arguments are not parsed.
            if (mCurrentUser == null) {
                mCurrentUser = new MirotroUserModel(arguments);
            }
            // Attaches the last LOGIN_GOOGLE message received since logout, or an empty string,
            // before the callback is made.
            mCurrentUser.setChannelInfo(mChannelUserInfo);

            // 直接回调登录
            DoLoginCallback(mCurrentUser.getCode(), mCurrentUser.getCallbackInfo());

            // The float ball appears only for a successful login that the profile enables.
            // updateUserInfo then refreshes the model from Flutter.
            if (mCurrentUser.getCode() == 0 && mUserProfile.isShowFloatBall()) {
                ShowFloatBall();
            }

            updateUserInfo();
        });

    }

    /**
     * 游戏时间到期
     *
     * @param arguments 回调参数
     */
    protected static void ResponseFlutterGameTimeOut(String arguments) {
        // Forwarded with code 0 and the raw arguments.
        getActivity().runOnUiThread(() -> mCallback.GameTimeOut(0, arguments));
    }

    /**
     * 退出登录
     */
    protected static void ResponseFlutterLogout() {

        // mCurrentLoginChannel is kept, so GetCurrentLoginChannel still returns the last channel
        // after logout.
        mCurrentUser = null;
        mChannelUserInfo = "";
        MirotroUserFloatBall.getInstance().close();

        // The ball is closed first, and then the host callback runs on the UI thread.
        getActivity().runOnUiThread(() -> mCallback.LogoutCallback(0, MirotroUserTools.GetOnlyMessageJson("success")));
    }

    protected static void ResponseFlutterLogoutChannel(String arguments) {
        // The arguments are not read; every channel session is logged out.
        channelLogout();
    }

    protected static void ResponseFlutterUpdateUserInfo(String arguments) {
        // Requires a logged-in user, since mCurrentUser is null before login and after logout.
        mCurrentUser.updateUserInfo(arguments);
    }


    /**
     * Flutter Login 界面关闭
     */
    protected static void ResponseFlutterClose() {
        if (mMirotroUserActivity != null) {
            mMirotroUserActivity.finish();
        }
    }

    protected static void ResponseFlutterBindLogin(String channel) {
        // The flag is set before Login, so a loginCallback that arrives synchronously is already
        // routed to the bind path. An unknown channel leaves the flag unchanged.
        if (mLoginChannelMap.containsKey(channel)) {
            isDoBindLogin = true;
            mLoginChannelMap.get(channel).Login(getActivity());

        } else {
            Log.d(TAG, "登录渠道不存在！");
        }
    }

    /**
     * 游客登录
     */
    protected static void ResponseFlutterYoukeLogin() {
        mCallback.GuestLogin();
    }


    /**
     * 渠道登录
     *
     * @param channel 渠道
     */
    protected static void ResponseChannelLogin(String channel) {
        // The channel name comes from Flutter and must match a key added by InitChannelMap; the
        // result arrives in mLoginListener.loginCallback.
        if (mLoginChannelMap.containsKey(channel)) {
            mLoginChannelMap.get(channel).Login(getActivity());

        } else {
            Log.d(TAG, "登录渠道不存在！");
        }
    }


    /**
     * 数据上报
     *
     * @param arguments 数据参数
     */
    protected static void ResponseStatistics(String arguments) {
        MirotroLog.logD("数据统计：" + arguments);

        try {
            // The keys eventType, view and event are all required. A missing one throws, and the
            // event is dropped after the stack trace is printed.
            JSONObject jsonObject = new JSONObject(arguments);
            String eventType = jsonObject.getString("eventType");
            String view = jsonObject.getString("view");
            String event = jsonObject.getString("event");

            if (mStatisticsCallback != null) {
                mStatisticsCallback.Event(eventType, view, event);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 登录回调
     *
     * @param code 结果码
     * @param json 返回数据
     */
    private static void DoLoginCallback(int code, String json) {
        // 修改登录状态
        LOGIN_STATUS = LOGIN_STATUS_OK;
        // The status is reset before calling out, so the next Login request is accepted.
        mCallback.LoginCallback(code, json);
    }


    /**
     * @return 用户配置信息
     */
    public static String getProfile() {
        // This getter and the two agreement getters read mUserProfile, which exists only after a
        // successful init reply.
        return mUserProfile.getOriginString();
    }


    /**
     * @return 用户协议地址
     */
    public static String GetUserAgreement() {
        return mUserProfile.getProtocolUrl();
    }

    /**
     * @return 隐私协议地址
     */
    public static String GetPrivacyAgreement() {
        return mUserProfile.getPrivacyUrl();
    }

    /**
     * 获取当前登录渠道
     *
     * @return 渠道名称
     */
    public static String GetCurrentLoginChannel() {

        // A cached value is used only when it is longer than 3 characters. For example, a cached
        // "QQ" (length 2) is read again from preferences.
        if (!mCurrentLoginChannel.isEmpty() && mCurrentLoginChannel.length() > 3) {
            return mCurrentLoginChannel;
        }

        try {
            // On an exception, the previous in-memory value stays.
            mCurrentLoginChannel = MirotroUserTools.SPGetString(CURRENT_LOGIN_CHANNEL_KEY);
        } catch (Exception ignored) {
        }

        if (mCurrentLoginChannel.isEmpty()) {
            // When nothing is stored, LOGIN_GOOGLE is reported as the current channel.
            mCurrentLoginChannel = "LOGIN_GOOGLE";
        }
        return mCurrentLoginChannel;
    }

    /**
     * SDK 版本号
     *
     * @return 版本号
     */
    public static String GetVersion() {
        // Hard-coded version string, returned as is.
        return "2.11.3";
    }

    /**
     * Preference key written by loginCallback and read by GetCurrentLoginChannel.
     */
    static final String CURRENT_LOGIN_CHANNEL_KEY = "CURRENT_LOGIN_CHANNEL_KEY";
    /**
     * 渠道登录回调（心悦不需要处理渠道登录信息，直接传递给后台验证）
     */
    private static final MirotroLoginListener mLoginListener = new MirotroLoginListener() {
        @Override
        public void initCallback(String channel, int code, String message) {
            MirotroLog.logSeparator();
            MirotroLog.logD("渠道初始化回调 ： channel = " + channel);
            MirotroLog.logD("渠道初始化回调 ： code = " + code);
            MirotroLog.logD("渠道初始化回调 ： json = " + message);
            MirotroLog.logSeparator();

            // Flutter learns of a channel only when its code is 0. DoChannelInit still runs on
            // every callback, so a failed channel can also complete the init report.
            if (code == 0) {
                DoCallFlutterMethodChannelInit(channel);
            }

            DoChannelInit();
        }

        @Override
        public void loginCallback(String channel, int code, String message) {
            MirotroLog.logSeparator();
            MirotroLog.logD("渠道登录回调 ： channel = " + channel);
            MirotroLog.logD("渠道登录回调 ： code = " + code);
            MirotroLog.logD("渠道登录回调 ： json = " + message);
            MirotroLog.logSeparator();

            // For a bind, the result goes to the bind handler and all channel sessions are logged
            // out. The current login channel is neither recorded nor persisted. The flag serves
            // one bind login.
            if (isDoBindLogin) {
                isDoBindLogin = false;
                DoCallFlutterMethodBindLoginResult(channel, message);
                channelLogout();
                return;
            }

            // Only the LOGIN_GOOGLE message is kept for ResponseFlutterLogin; other channels leave
            // mChannelUserInfo as it was.
            if (channel.equals("LOGIN_GOOGLE")) {
                mChannelUserInfo = message;
            }

            // 设置当前登录渠道
            mCurrentLoginChannel = channel;
            // Persisted so that GetCurrentLoginChannel returns it after a restart.
            MirotroUserTools.SPSetString(CURRENT_LOGIN_CHANNEL_KEY, mCurrentLoginChannel);

            // Flutter gets the raw message and performs the login; a later
            // notificationNativeLoginSuccess from Flutter is handled by ResponseFlutterLogin.
            DoCallFlutterMethodChannelLoginResult(channel, message);
        }

        @Override
        public void refreshTokenCallback(String channel, int code, String message) {
            // The token refresh, logout, user info and switch callbacks are only logged and change
            // no state.
            MirotroLog.logSeparator();
            MirotroLog.logD("渠道刷新 token 回调 ： channel = " + channel);
            MirotroLog.logD("渠道刷新 token 回调 ： code = " + code);
            MirotroLog.logD("渠道刷新 token 回调 ： json = " + message);
            MirotroLog.logSeparator();
        }

        @Override
        public void logoutCallback(String channel, int code, String message) {
            MirotroLog.logSeparator();
            MirotroLog.logD("渠道退出登录回调 ： channel = " + channel);
            MirotroLog.logD("渠道退出登录回调 ： code = " + code);
            MirotroLog.logD("渠道退出登录回调 ： json = " + message);
            MirotroLog.logSeparator();
        }

        @Override
        public void getUserInfoCallback(String channel, int code, String message) {
            MirotroLog.logSeparator();
            MirotroLog.logD("渠道获取用户信息回调 ： channel = " + channel);
            MirotroLog.logD("渠道获取用户信息回调 ： code = " + code);
            MirotroLog.logD("渠道获取用户信息回调 ： json = " + message);
            MirotroLog.logSeparator();
        }

        @Override
        public void switchChannelCallback(String channel, int code, String message) {
            MirotroLog.logSeparator();
            MirotroLog.logD("渠道切换渠道回调 ： channel = " + channel);
            MirotroLog.logD("渠道切换渠道回调 ： code = " + code);
            MirotroLog.logD("渠道切换渠道回调 ： json = " + message);
            MirotroLog.logSeparator();
        }

    };


    /**
     * 应用被销毁，释放SDK资源
     */
    protected static void SDKEnd() {
        // Called from the lifecycle listener when Init's activity is destroyed; the call is posted
        // through that activity's UI thread.
        callFlutter(nativeCallFlutterMethodSDKEnd, "");
    }

    /**
     * Each of these is the second segment of a "user_" method name sent by Flutter, matched in
     * HandleFlutterNotification.
     */
    protected static String notificationNativeLoginSuccess = "notificationNativeLoginSuccess";
    protected static String notificationNativeGameTimeOut = "notificationNativeGameTimeOut";
    protected static String notificationNativeLogout = "notificationNativeLogout";
    protected static String notificationNativeOpenUrl = "notificationNativeOpenUrl";
    protected static String notificationNativeOpenUrlWithOther = "notificationNativeOpenUrlWithOther";
    protected static String notificationNativeDataStorage = "notificationNativeDataStorage";
    protected static String notificationNativeChannelLogin = "notificationNativeChannelLogin";
    protected static String notificationNativeStatistics = "notificationNativeStatistics";
    protected static String notificationNativeLogoutChannel = "notificationNativeLogoutChannel";
    protected static String notificationNativeUpdateUserInfo = "notificationNativeUpdateUserInfo";
    protected static String notificationNativeClose = "notificationNativeClose";
    protected static String notificationNativeBindLogin = "notificationNativeBindLogin";
    protected static String notificationNativeYoukeLogin = "notificationNativeYoukeLogin";

    /**
     * These lifecycle methods forward each event to every proxy. Until InitChannelMap creates the
     * map they do nothing more.
     */
    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate:");
        if (mLoginChannelMap == null)
            return;
        for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
            proxy.onCreate(activity);
        }
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart: ");
        // The float ball and the user center are updated before the channel check, so they follow
        // the activity even when no channels exist.
        MirotroUserFloatBall.getInstance().ActivityOnCreate(activity);
        XinyousheManager.getInstance().UpdateContext(activity);

        if (mLoginChannelMap == null)
            return;
        for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
            proxy.onStart(activity);
        }

    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart: ");
        if (mLoginChannelMap == null)
            return;
        for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
            proxy.onRestart(activity);
        }
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause: ");
        if (mLoginChannelMap == null)
            return;
        for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
            proxy.onPause(activity);
        }

    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume: ");
        if (mLoginChannelMap == null)
            return;
        for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
            proxy.onResume(activity);
        }

    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop: ");
        if (mLoginChannelMap == null)
            return;
        for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
            proxy.onStop(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy: ");
        // The float ball is released for this activity even when no channels exist.
        MirotroUserFloatBall.getInstance().ActivityOnDestroy(activity);

        if (mLoginChannelMap == null)
            return;
        for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
            proxy.onDestroy(activity);
        }
    }

    public static void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: ");
        if (mLoginChannelMap == null)
            return;
        for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
            // There is no filtering by channel here: each proxy receives every intent and every
            // activity result.
            proxy.onNewIntent(intent);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");
        if (mLoginChannelMap == null)
            return;
        for (MirotroLoginProxy proxy : mLoginChannelMap.values()) {
            proxy.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
