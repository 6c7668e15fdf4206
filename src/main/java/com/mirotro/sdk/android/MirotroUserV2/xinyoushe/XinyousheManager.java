package com.mirotro.sdk.android.MirotroUserV2.xinyoushe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mirotro.sdk.android.MirotroLogic;
import com.mirotro.sdk.android.MirotroTools;
import com.mirotro.sdk.android.MirotroUserV2.XinyousheActivity;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUser;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Process-wide singleton created by the holder class on the first getInstance call. mContext and
 * isInit persist across callers.
 */
public class XinyousheManager {
    protected static final String TAG = "[MirotroAndroid]";
    private boolean isInit = false;
    private Activity mContext;
    private static final String callFlutterMethodInit = "init";

    private static final String callFlutterMethodLogin = "login";
    private static final String METHOD_OPEN_BROWSER = "openBrowser";
    private static final String METHOD_OPEN_WEB = "openWeb";
    private static final String METHOD_CLOSE = "close";
    private static final String METHOD_LOGOUT = "logout";

    private XinyousheManager() {

    }

    public static XinyousheManager getInstance() {
        return XinyousheManagerInner.Instance;
    }

    /// 初始化-所有的初始化入口
    ///
    /// - parameters:
    ///   - config: 传入心悦社初始化配置数据模型

    public void XinyousheInit(Activity context, XinyousheConfig config) {
        if (context == null) {
            Log.e(TAG, "心悦社初始化参数 context 为 null");
            return;
        }
        // mContext is stored before config is checked, so a null config still replaces the context
        // but leaves isInit false.
        this.mContext = context;
        if (config == null) {
            Log.e(TAG, "心悦社初始化参数 config 为 null");
            return;
        }

        // The engine and channel must exist before callFlutter runs, because it looks the channel
        // up through MirotroLogic when its own posted task executes.
        getActivity().runOnUiThread(() -> {
            MirotroLogic.getInstance().InitXinyousheEngine();
            MirotroLogic.getInstance().InitXinyousheChannel();
            // 通过 flutter 调用 心悦社初始化
            callFlutter(callFlutterMethodInit, config.ToJsonString());
        });
        // isInit turns true once the work is posted, not after it has run.
        this.isInit = true;
    }

    /// 登录
    ///
    /// - parameters:
    ///   - info:用户信息数据模型

    public void XinyousheLogin(XinyousheLoginInfo info) {
        if (!this.isInit) {
            Log.e(TAG, "心悦社尚未初始化");
            return;
        }
        // info must be non-null; only the isInit flag is checked here.
        callFlutter(callFlutterMethodLogin, info.ToJsonString());
    }

    public void XinyousheShow() {
        if (this.mContext == null) {
            Log.e(TAG, "心悦社 Context 为 null");
            return;
        }
        if (!this.isInit) {
            Log.e(TAG, "心悦社尚未初始化");
            return;
        }
        // 使用缓存的 Flutter 引擎跳转心悦社界面

        getActivity().runOnUiThread(() -> {
            // The engine id must match the id under which the cached Flutter engine was stored.
            FlutterActivity.CachedEngineIntentBuilder builder = new FlutterActivity.CachedEngineIntentBuilder(XinyousheActivity.class, "com.xinyoushe.sdk.flutter.engine");
            builder.backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent);
            // The intent is built and started from MirotroLogic's context; mContext only supplies
            // the UI thread.
            Intent intent = builder.build(MirotroLogic.getInstance().getContext());
            MirotroLogic.getInstance().getContext().startActivity(intent);
        });

    }

    /// 更新上下文用于跳转

    public void UpdateContext(Activity context) {
        if (context == null) {
            return;
        }
        this.mContext = context;
    }

    /**
     * Set from outside while XinyousheActivity is shown. When it is null, close does nothing and
     * URLs open from MirotroLogic's context.
     */
    public XinyousheActivity mActivity;

    /// 获取当前使用的Context

    private Activity getActivity() {
        return this.mContext;
    }

    public void HandleFlutterNotification(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        // Arguments must be a String or null; any other type throws ClassCastException.
        // Unrecognised method names get no reply on result.
        String arguments = (String) call.arguments;
        if (method.equals(METHOD_CLOSE)) {
            // 当XinyousheActivity呈现时，关闭界面
            this.close();
            result.success("");
        } else if (method.equals(METHOD_LOGOUT)) {
            // The page is closed and Flutter is answered before MirotroUser.Logout runs.
            this.close();
            result.success("");
            MirotroUser.Logout();
        } else if (method.equals(METHOD_OPEN_BROWSER)) {
            // 在 XinyousheActivity 下进行url跳转
            Intent action = new Intent();
            action.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(arguments);
            action.setData(uri);
            // Prefer starting the view intent from the presented activity, so the browser opens on
            // top of it.
            if (this.mActivity != null) {
                this.mActivity.startActivity(action);
                result.success("");
                return;
            }
            MirotroLogic.getInstance().getContext().startActivity(action);
            result.success("");
        } else if (method.equals(METHOD_OPEN_WEB)) {
            Activity context = this.mActivity;
            if (context == null) {
                // Same fallback as openBrowser, but via MirotroLogic's activity, since a WebView
                // needs an Activity.
                context = MirotroLogic.getInstance().getActivity();
            }
            MirotroTools.openUrlWithWebView(context, arguments);
            result.success("");
        }
    }

    private void close() {
        if (this.mActivity != null) {
            this.mActivity.finish();
        }
    }

    /// 在原生侧调用Flutter方法接口

    public static void callFlutter(String method, Object arguments, MethodChannel.Result result) {
        // Platform-channel calls must happen on the main thread, so both overloads post there
        // through MirotroLogic's activity.
        MirotroLogic.getInstance().getActivity().runOnUiThread(() -> {
            MirotroLogic.getInstance().GetXinyousheChannel().invokeMethod(method, arguments, result);
        });

    }

    public static void callFlutter(String method, Object arguments) {
        MirotroLogic.getInstance().getActivity().runOnUiThread(() -> {
            MirotroLogic.getInstance().GetXinyousheChannel().invokeMethod(method, arguments);
        });
    }

    private static class XinyousheManagerInner {
        private static boolean isInit = false;
        private static final XinyousheManager Instance = new XinyousheManager();
    }

}
