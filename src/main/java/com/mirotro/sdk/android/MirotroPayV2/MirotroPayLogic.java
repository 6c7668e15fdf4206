/*
 * Runs in-app payment for the SDK through one active channel proxy, chosen from the profile at
 * Init: Google, Huawei, or the Mirotro fallback. Backend steps (product list, order create, check,
 * cancel and verify) go to Flutter through callFlutter, while channel steps go to mCurrentProxy,
 * whose answers come back through mChannelListener and are posted to the UI thread. A Google or
 * Huawei purchase runs Buy, createOrderId, doCreateOrderResult (which stores the order through
 * MirotroPaySQLTools and starts the channel purchase), doGoogleBuyResult, verifyOrder and
 * doVerifyOrder, and ends in doBuyResult, which reports to mListener. The status field is the
 * state machine that gates these calls: Buy is accepted only in PAY_AVAILABLE, and a Google or
 * Huawei Buy finds its product only after GetProductList has filled mProductList.
 */
package com.mirotro.sdk.android.MirotroPayV2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mirotro.sdk.android.MirotroLog;
import com.mirotro.sdk.android.MirotroLogic;
import com.mirotro.sdk.android.MirotroPayV2.channel.MirotroPayConfig;
import com.mirotro.sdk.android.MirotroPayV2.channel.MirotroPayFactory;
import com.mirotro.sdk.android.MirotroPayV2.channel.MirotroPayListener;
import com.mirotro.sdk.android.MirotroPayV2.channel.MirotroPayProxy;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserLogic;

import io.flutter.plugin.common.MethodChannel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One lazily created instance holds all payment state: the active proxy, the cached products, the
 * purchase in progress and its pending result.
 */
public class MirotroPayLogic {
    /**
     * Every Flutter method name carries this prefix, so the create call is sent as
     * "pay_nativeCallFlutterMethodOrderCreate".
     */
    protected static final String prefix = "pay_";
    protected static final String nativeCallFlutterMethodGetProductList = prefix + "nativeCallFlutterMethodGetProductList";
    protected static final String nativeCallFlutterMethodOrderCancel = prefix + "nativeCallFlutterMethodOrderCancel";
    protected static final String nativeCallFlutterMethodOrderCheck = prefix + "nativeCallFlutterMethodOrderCheck";
    protected static final String nativeCallFlutterMethodOrderCreate = prefix + "nativeCallFlutterMethodOrderCreate";
    protected static final String nativeCallFlutterMethodOrderVerify = prefix + "nativeCallFlutterMethodOrderVerify";

    private static MirotroPayLogic mInstance;
    /**
     * Moves from PAY_UNINITIALIZED to PAY_INITIALIZING in Init and to PAY_AVAILABLE when the
     * channel reports init code 0. A purchase then passes through PAY_CREATE_ORDER,
     * PAY_CHANNEL_START and PAY_CHANNEL_CALLBACK, and doBuyResult returns it to PAY_AVAILABLE.
     */
    private int status = MirotroPayLogicStatus.PAY_UNINITIALIZED;
    /**
     * The single channel in use. It stays null until Init picks one and is set back to null when
     * channel init fails, so the next Init builds a fresh proxy.
     */
    private MirotroPayProxy mCurrentProxy;
    private MirotroPayV2Listener mListener;
    /**
     * Holds the backend list while a fetch is running. For Google and Huawei it is then replaced
     * by the subset that the channel also knows, and it is served from cache for ten minutes while
     * non-empty.
     */
    private List<MirotroPayV2Product> mProductList = new ArrayList<>();
    /**
     * Time in milliseconds when the last fetch started. It is set whether or not that fetch
     * succeeds.
     */
    private long mGetProductTime = 0;
    /**
     * Set by Buy and cleared inside doBuyResult's UI-thread task. doCancelOrder reads a null here
     * as the end of the purchase.
     */
    private MirotroPayV2BuyParam currentParam;
    /**
     * Counts consecutive outstanding-order checks that the server answered with a non-zero code.
     */
    private int mCheckCount = 0;
    /**
     * The success result built after the channel reports a purchase. It is held until server
     * verification decides what mListener receives.
     */
    private MirotroPayV2BuyResult mPendingBuyResult;
    private static String TAG = "[MirotroPay]";
    protected MirotroPayProfile mPayProfile;

    protected static String MirotroSharedPreferencesName = "MirotroSharedPreferencesName";
    /**
     * Null until Init gets past the Activity check, so setValueWithKey and getValueFromKey need a
     * completed Init call first.
     */
    protected SharedPreferences mSharedPreferences = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static MirotroPayLogic getInstance() {
        if (mInstance == null) {
            mInstance = new MirotroPayLogic();
        }
        return mInstance;
    }

    /**
     * Returns the parameters of the purchase in progress, or null between purchases.
     */
    public MirotroPayV2BuyParam getCurrentParam() {
        return currentParam;
    }

    /**
     * 调用 flutter 方法
     *
     * @param method 方法名
     * @param target 调用参数
     * @param listen 回调结果
     */
    protected void callFlutter(String method, Object target, MethodChannel.Result listen) {
        // Flutter platform channels must be invoked on the main thread, so the call is posted
        // there whatever thread called callFlutter.
        final Activity activity = MirotroLogic.getInstance().getContext();
        activity.runOnUiThread(() -> {
            MirotroLogic.getInstance().GetFlutterChannel().invokeMethod(method, target, listen);
        });
    }

    /**
     * 渠道支付回调
     */
    protected MirotroPayListener mChannelListener = new MirotroPayListener() {
        /**
         * 初始化回调
         *
         * @param channel 支付渠道
         * @param code    返回代码
         * @param data    返回参数
         */
        @Override
        public void initCallback(String channel, int code, String data) {
            // Only logs on the channel's thread. doInitCallback runs on the UI thread, which
            // serializes it with the other state changes.
            MirotroLog.logSeparator();
            MirotroLog.logD("渠道支付初始化回调 ： channel = " + channel);
            MirotroLog.logD("渠道支付初始化回调 ： code = " + code);
            MirotroLog.logD("渠道支付初始化回调 ： json = " + data);
            MirotroLog.logSeparator();
            MirotroPayLogic.this.getContext().runOnUiThread(() -> {
                MirotroPayLogic.this.doInitCallback(channel, code, data);
            });
        }

        /**
         * 获取商品列表回调
         *
         * @param channel 支付渠道
         * @param code    返回代码
         * @param data    返回参数
         */
        @Override
        public void getProductListCallback(String channel, int code, String data) {
            MirotroLog.logSeparator();
            MirotroLog.logD("渠道支付获取商品列表 ： channel = " + channel);
            MirotroLog.logD("渠道支付获取商品列表 ： code = " + code);
            MirotroLog.logD("渠道支付获取商品列表 ： json = " + data);
            MirotroLog.logSeparator();
            MirotroPayLogic.this.getContext().runOnUiThread(() -> {
                MirotroPayLogic.this.doGetProductList(channel, code, data);
            });
        }

        /**
         * 支付回调
         *
         * @param channel 支付渠道
         * @param code    返回代码
         * @param data    jsonString参数
         */
        @Override
        public void buyCallback(String channel, int code, String data) {
            MirotroLog.logSeparator();
            MirotroLog.logD("渠道支付回调 ： channel = " + channel);
            MirotroLog.logD("渠道支付回调 ： code = " + code);
            MirotroLog.logD("渠道支付回调 ： json = " + data);
            MirotroLog.logSeparator();

            // The status changes on the channel's own thread, before the result is processed on
            // the UI thread, so a Buy made in between is refused.
            status = MirotroPayLogicStatus.PAY_CHANNEL_CALLBACK;

            MirotroPayLogic.this.getContext().runOnUiThread(() -> {
                MirotroPayLogic.this.doChannelBuyResult(channel, code, data);
            });
        }

        /**
         * 消耗订单回调
         *
         * @param channel 支付渠道
         * @param code    返回代码
         * @param data    返回参数
         */
        @Override
        public void consumeCallback(String channel, int code, String data) {
            // The consume answer is only logged. The purchase result was already delivered before
            // Consume was called in doVerifyOrder.
            MirotroLog.logSeparator();
            MirotroLog.logD("渠道支付消耗订单回调 ： channel = " + channel);
            MirotroLog.logD("渠道支付消耗订单回调 ： code = " + code);
            MirotroLog.logD("渠道支付消耗订单回调 ： json = " + data);
            MirotroLog.logSeparator();
        }
    };

    /**
     * 初始化方法
     *
     * @param listener 初始化回调
     */
    public void Init(MirotroPayV2Listener listener) {
        // Init returns before the channel answers. The final status and the listener call come
        // later from doInitCallback.
        MirotroLog.logD("支付初始化 - 开始");
        // A given listener replaces the old one first, so every answer below reaches it.
        if (listener != null) {
            mListener = listener;
        }
        // Repeated Init is refused. While initializing, or after init (any status other than
        // PAY_UNINITIALIZED), it answers 0 without starting again.
        if (status == MirotroPayLogicStatus.PAY_INITIALIZING) {
            mListener.InitCallback(0, "支付渠道初始化中");
            return;
        } else if (status != MirotroPayLogicStatus.PAY_UNINITIALIZED) {
            mListener.InitCallback(0, "已经初始化。");
            return;
        }
        // Set before any work, so an Init call made while the channel is still starting gets the
        // "initializing" answer with code 0.
        status = MirotroPayLogicStatus.PAY_INITIALIZING;

        // Without an Activity nothing can start, so the status is reverted and code 1 tells the
        // caller to set up the user center first.
        if (getContext() == null) {
            status = MirotroPayLogicStatus.PAY_UNINITIALIZED;
            mListener.InitCallback(1,
                    "请先初始化用户中心");
            return;
        }

        // The profile string supplies getLoginConfigMap, whose keys decide which channel the try
        // block below starts.
        String profile = MirotroLogic.getInstance().getProfileString();
        MirotroLog.logD("支付初始化 - 读取配置");
        MirotroLog.logD("支付初始化， profile = " + profile);
        mPayProfile = new MirotroPayProfile(profile);
        MirotroLog.logD("支付初始化 - 数据库");
        // Opening both database links here means the database is ready before doCreateOrderResult
        // inserts an order row and doGoogleBuyResult queries it.
        MirotroPaySQLTools.getInstance(getContext());
        MirotroPaySQLTools.getInstance(getContext()).getReadDBLink();
        MirotroPaySQLTools.getInstance(getContext()).getWriteDBLink();
        MirotroLog.logD("支付初始化 - 缓存商品列表");
        // A new Init drops any cached products, so the first GetProductList fetches again.
        mProductList = new ArrayList<>();
        MirotroLog.logD("支付初始化 - 数据持久化");
        // This is the store used by setValueWithKey and getValueFromKey.
        mSharedPreferences = MirotroLogic.getInstance().getContext()
                .getSharedPreferences(MirotroSharedPreferencesName, Context.MODE_PRIVATE);

        MirotroLog.logD("支付初始化 - 尝试加载支付渠道");
        MirotroLog.logD("支付初始化 - 支付渠道 " + mPayProfile.getLoginConfigMap().keySet());

        try {
            // Channel precedence is Google, then Huawei, then the Mirotro fallback. A key mapped to
            // null makes requireNonNull throw, which lands in the catch below.
            if (mPayProfile.getLoginConfigMap().containsKey("CHANNEL_GOOGLE") && Objects.requireNonNull(mPayProfile.getLoginConfigMap().get("CHANNEL_GOOGLE")).status) {
                MirotroPayStatistics.StatisticsPayInit("CHANNEL_GOOGLE", "初始化开始");
                MirotroLog.logD("支付初始化 - 尝试 启动 Google 支付");
                // The Google channel answers through mChannelListener.initCallback. Until then the
                // status stays PAY_INITIALIZING.
                initGoogleChannel();
                MirotroLog.logD("支付初始化 - 启动 Google 支付");
            } else if (mPayProfile.getLoginConfigMap().containsKey("CHANNEL_HUAWEI") && Objects.requireNonNull(mPayProfile.getLoginConfigMap().get("CHANNEL_HUAWEI")).status) {
                MirotroPayStatistics.StatisticsPayInit("CHANNEL_HUAWEI", "初始化开始");
                MirotroLog.logD("支付初始化 - 尝试 启动 华为 支付");
                initHuaweiChannel();
                MirotroLog.logD("支付初始化 - 启动 华为 支付");
            } else {
                MirotroPayStatistics.StatisticsPayInit("CHANNEL_MIROTRO", "初始化开始");
                MirotroLog.logD("支付初始化 - 尝试 启动 心悦 支付");
                initMirotroChannel();
                MirotroLog.logD("支付初始化 - 启动 心悦 支付");
            }
        } catch (Exception e) {
            // Unless the channel has already answered, Init fails as a failed channel does, so it
            // can be called again.
            Log.e(TAG, "Init: " + e.getMessage());
            MirotroLog.logD("支付初始化 - 发生错误！ " + e.getMessage());
            if (status == MirotroPayLogicStatus.PAY_INITIALIZING) {
                status = MirotroPayLogicStatus.PAY_UNINITIALIZED;
                mCurrentProxy = null;
                mListener.InitCallback(-1, "支付初始化 - 发生错误！ " + e.getMessage());
            }
        }
    }

    /**
     * 初始化心悦渠道
     */
    private void initMirotroChannel() {
        Log.d(TAG, "初始化心悦支付渠道！");
        // Locking on the instance keeps two threads from each building a proxy. A proxy whose name
        // already matches is kept and not initialized again.
        synchronized (this) {
            if (mCurrentProxy != null && mCurrentProxy.getName() == "CHANNEL_MIROTRO") {
                Log.d(TAG, "心悦支付渠道已经初始化 CHANNEL_MIROTRO");
                return;
            }
            // Buy, doGetProductList and getServerChannelName all switch on getName(), so the
            // proxy's name must be one of CHANNEL_MIROTRO, CHANNEL_GOOGLE or CHANNEL_HUAWEI for
            // those paths to act.
            mCurrentProxy = new MirotroPayFactory("MirotroPayMirotro", "CHANNEL_MIROTRO", "Mirotro");
            // A fresh MirotroPayConfig is passed each time, and mChannelListener is shared by all
            // channels, so their callbacks all reach this instance.
            mCurrentProxy.Init(getContext(), new MirotroPayConfig(), mChannelListener);
        }
    }

    /**
     * 初始化 谷歌渠道
     */
    private void initGoogleChannel() {
        // Same pattern as the Mirotro channel: reuse a proxy whose name already matches, otherwise
        // replace mCurrentProxy and initialize it.
        synchronized (this) {
            if (mCurrentProxy != null && mCurrentProxy.getName() == "CHANNEL_GOOGLE") {
                Log.d(TAG, "心悦支付渠道已经初始化 CHANNEL_GOOGLE");
                return;
            }
            mCurrentProxy = new MirotroPayFactory("MirotroPayGoogle", "CHANNEL_GOOGLE", "Google");
            mCurrentProxy.Init(getContext(), new MirotroPayConfig(), mChannelListener);
        }
    }

    /**
     * 初始化华为渠道
     */
    private void initHuaweiChannel() {
        // Same pattern again for Huawei. The log text does not change with the channel, only the
        // name printed after it.
        synchronized (this) {
            if (mCurrentProxy != null && mCurrentProxy.getName() == "CHANNEL_HUAWEI") {
                Log.d(TAG, "心悦支付渠道已经初始化 CHANNEL_HUAWEI");
                return;
            }
            mCurrentProxy = new MirotroPayFactory("MirotroPayHuawei", "CHANNEL_HUAWEI", "Huawei");
            mCurrentProxy.Init(getContext(), new MirotroPayConfig(), mChannelListener);
        }
    }

    /**
     * 获取商品列表
     */
    public void GetProductList() {

        MirotroLog.logD("获取商品列表开始！");

        // Only an uninitialized SDK is refused. A purchase in progress does not block a list
        // fetch.
        if(status == MirotroPayLogicStatus.PAY_UNINITIALIZED){

            mListener.GetProductListCallback(1, "SDK 尚未初始化", new ArrayList<>());
            return;
        }

        MirotroPayStatistics.StatisticsPayGetProductList(mCurrentProxy.getName(), "开始", 0, "");

        long now = System.currentTimeMillis();
        // 600000 ms is ten minutes. Example: a list of 3 products fetched at 10:00 is returned
        // from cache, on the UI thread, for a call at 10:05, while a call at 10:11 clears it and
        // fetches again. An empty list never counts as cached.
        if (now - mGetProductTime < 600000 && mProductList != null && mProductList.size() > 0) {
            MirotroLog.logD("返回缓存商品列表");
            getContext().runOnUiThread(() -> mListener.GetProductListCallback(0, "获取商品列表成功", mProductList));
            return;
        } else {
            mProductList.clear();
        }
        // The list was just cleared, so if this fetch fails the size check above makes the next
        // call fetch again even within ten minutes.
        mGetProductTime = now;

        MirotroLog.logD("开始获取心悦后台配置商品列表");

        // The backend answer arrives in success. Only after the channel has been queried does
        // mListener get a code 0 list, through doGetProductList.
        callFlutter(nativeCallFlutterMethodGetProductList, "", new MethodChannel.Result() {

            @Override
            public void success(Object result) {
                String respJson = "";
                if (result != null) {
                    respJson = result.toString();
                }

                MirotroLog.logD("获取心悦后台配置商品列表结束");

                // A null or empty answer is reported with code 1 and an empty list.
                if (respJson.isEmpty()) {

                    MirotroPayStatistics.StatisticsPayGetProductList(mCurrentProxy.getName(), "心悦后台配置失败", 1, "获取商品列表数据错误!");
                    mListener.GetProductListCallback(1, "获取商品列表数据错误!", new ArrayList<>());

                } else {
                    try {

                        JSONObject object = new JSONObject(respJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        // A non-zero server code is reported as code 7, with the server message
                        // prefixed.
                        if (code != 0) {

                            msg = "服务器错误: " + msg;

                            MirotroPayStatistics.StatisticsPayGetProductList(mCurrentProxy.getName(), "心悦后台配置失败", code, msg);
                            mListener.GetProductListCallback(7, msg, new ArrayList<>());

                        } else {
                            JSONObject data = object.getJSONObject("data");
                            String productListString = data.get("list").toString();
                            // A JSON null under "list" prints as "null", and that case is reported
                            // as code 8 before getJSONArray would fail on it.
                            if (productListString.equals("null")) {
                                MirotroPayStatistics.StatisticsPayGetProductList(mCurrentProxy.getName(), "心悦后台配置失败", code, "商品列表为空");
                                mListener.GetProductListCallback(8, "商品列表为空", new ArrayList<>());
                            } else {
                                JSONArray productList = data.getJSONArray("list");

                                if (productList.length() == 0) {
                                    MirotroPayStatistics.StatisticsPayGetProductList(mCurrentProxy.getName(), "心悦后台配置失败", code, "商品列表为空");
                                    mListener.GetProductListCallback(8, "商品列表为空", new ArrayList<>());
                                } else {

                                    // Each answer builds a list of its own, so two fetches that
                                    // overlap don't add their products to one list.
                                    mProductList = new ArrayList<>();
                                    for (int i = 0; i < productList.length(); i++) {
                                        JSONObject product = productList.getJSONObject(i);
                                        MirotroPayV2Product mirotroProduct = new MirotroPayV2Product();
                                        mirotroProduct.initWithJsonObject(product);
                                        mProductList.add(mirotroProduct);
                                    }

                                    MirotroPayStatistics.StatisticsPayGetProductList(mCurrentProxy.getName(), "心悦后台配置成功", code, "成功");
                                    // No listener call happens here on success. The channel's
                                    // answer drives doGetProductList, which matches this backend
                                    // list against the channel's products.
                                    getChannelProductList();
                                }
                            }
                        }
                    } catch (JSONException e) {

                        // Any missing key or wrong type in the backend answer is reported with
                        // code 6.
                        MirotroPayStatistics.StatisticsPayGetProductList(mCurrentProxy.getName(), "心悦后台配置失败", 1, "处理 json 数据错误");
                        mListener.GetProductListCallback(6, "处理 json 数据错误", new ArrayList<>());
                    }
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

                // A Flutter error is reported with code 1 and a message asking to initialize the
                // SDK first.
                MirotroPayStatistics.StatisticsPayGetProductList(mCurrentProxy.getName(), "心悦后台配置失败", 1, "请先初始化 SDK.");
                mListener.GetProductListCallback(1, "请先初始化 SDK.", new ArrayList<>());
            }

            @Override
            public void notImplemented() {

                MirotroPayStatistics.StatisticsPayGetProductList(mCurrentProxy.getName(), "心悦后台配置失败", 1, "flutter 组件尚未加载");
                mListener.GetProductListCallback(1, "flutter 组件尚未加载", new ArrayList<>());
            }
        });
    }

    /**
     * 获取渠道支付商品列表
     */
    private void getChannelProductList() {

        // Sends the channel the ids of the backend products under the current channel's name.
        MirotroLog.logD("获取渠道商品列表，渠道 :" + mCurrentProxy.getName());

        JSONArray productIdArray = new JSONArray();

        for (MirotroPayV2Product product : mProductList) {
            String productId = product.getChannelProductId(mCurrentProxy.getName());
            // A product with an empty id for this channel is left out of the query, so it cannot
            // survive the match in doGetProductList.
            if (!productId.isEmpty()) {
                productIdArray.put(productId);
            }
        }

        MirotroPayStatistics.StatisticsPayGetProductList(mCurrentProxy.getName(), "渠道开始", 0, "");

        MirotroLog.logD("获取渠道商品列表，数据 :" + productIdArray.toString());
        // The proxy answers through getProductListCallback, which posts doGetProductList to the UI
        // thread.
        mCurrentProxy.GetProductList(productIdArray.toString());
    }

    /**
     * 购买方法
     *
     * @param param 购买参数
     */
    public void Buy(MirotroPayV2BuyParam param) {

        // Every state other than PAY_AVAILABLE is refused with code 1. The result carries
        // param.ext directly because currentParam still belongs to any purchase already running.
        if(status != MirotroPayLogicStatus.PAY_AVAILABLE){

            MirotroPayV2BuyResult result = new MirotroPayV2BuyResult();
            result.code = 1;
            result.message = "有支付流程正在进行中，或者 SDK 尚未初始化";
            result.orderId = "";
            result.ext = param.ext;
            mListener.BuyProductCallback(result);

            return;
        }

        MirotroPayStatistics.StatisticsPayStart(mCurrentProxy.getName(), param.mirotroProduct.mirotroProductId);
        // The status, the parameters and the check counter are all set before dispatch, so a
        // second Buy is refused from here on and later steps read currentParam.
        status = MirotroPayLogicStatus.PAY_CREATE_ORDER;
        currentParam = param;
        mCheckCount = 0;

        switch (mCurrentProxy.getName()) {
            // The Mirotro channel gets the whole parameter JSON and creates no backend order here.
            case "CHANNEL_MIROTRO":
                mCurrentProxy.Buy(getContext(), param.toJsonString());
                break;
            case "CHANNEL_GOOGLE":
            case "CHANNEL_HUAWEI":
                MirotroPayV2Product product = param.mirotroProduct;
                boolean hasFind = false;
                // Products are matched by mirotroProductId, so a Google or Huawei purchase works
                // only for a product returned by a successful GetProductList.
                for (MirotroPayV2Product item : mProductList) {
                    if (product.mirotroProductId.equals(item.mirotroProductId)) {
                        hasFind = true;
                        break;
                    }
                }
                if (!hasFind) {
                    // doBuyResult sets the status back to PAY_AVAILABLE, which undoes the
                    // PAY_CREATE_ORDER set above.
                    doBuyResult(1, "购买的商品不存在");
                    return;
                }
                // createOrderId is also reached again from doCheckOutstandingOrders and
                // doCancelOrder while the same purchase is running.
                createOrderId();
                break;
        }
    }

    /**
     * 获取 Activity
     *
     * @return Activity
     */
    private Activity getContext() {
        // This Activity is used both as the UI thread for posting and as the Context for the
        // database.
        return MirotroLogic.getInstance().getContext();
    }

    /**
     * 创建订单号
     */
    private void createOrderId() {
        // Guards the retries from the check and cancel paths, which can run after doBuyResult has
        // cleared currentParam.
        if (currentParam == null) {
            MirotroLog.logE("当前支付参数为空！");
            doBuyResult(1, "支付参数发生错误", "", "");
            return;
        }
        String productId = currentParam.mirotroProduct.mirotroProductId;
        // Example: a proxy named CHANNEL_GOOGLE gives "Google", which is sent as "google".
        String channel = getServerChannelName().toLowerCase();
        String ext = getExt();
        JSONObject param = new JSONObject();
        try {
            param.put("mirotroProductId", productId);
            param.put("channel", channel);
            param.put("ext", ext);
        } catch (JSONException e) {
            doBuyResult(6, "创建订单失败！");
            return;
        }

        // The request carries mirotroProductId, the channel in lower case, and ext.
        callFlutter(nativeCallFlutterMethodOrderCreate, param.toString(), new MethodChannel.Result() {

            @Override
            public void success(Object result) {
                String respJson = "";
                if (result != null) {
                    respJson = result.toString();
                }
                // An empty answer ends the purchase with code 1. A non-empty one is parsed in
                // doCreateOrderResult.
                if (respJson.isEmpty()) {
                    doBuyResult(1, "心悦 SDK 创建订单失败！");
                } else {
                    doCreateOrderResult(respJson);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

                doBuyResult(1, "心悦 SDK 创建订单失败！");
            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * 检查未完成的订单
     */
    private void checkOutstandingOrders() {
        // Asks the backend for unfinished orders on the current channel. The answer goes to
        // doCheckOutstandingOrders.
        JSONObject param = new JSONObject();
        try {
            // A JSON failure ends the purchase with code 6, like the other request builders do.
            param.put("payChannel", getServerChannelName().toLowerCase());
        } catch (JSONException e) {
            doBuyResult(6, "创建订单 json 错误！");
            return;
        }

        callFlutter(nativeCallFlutterMethodOrderCheck, param.toString(), new MethodChannel.Result() {

            @Override
            public void success(Object result) {
                String respJson = "";
                if (result != null) {
                    respJson = result.toString();
                }
                doCheckOutstandingOrders(respJson);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

                doBuyResult(1, "心悦 SDK 创建订单失败！");
            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * 取消订单
     *
     * @param orderId 心悦订单号
     * @param message 取消理由
     */
    private void cancelOrder(String orderId, String message) {
        // Asks the backend to cancel one order, giving the reason text. The answer goes to
        // doCancelOrder, which decides whether the purchase retries.
        JSONObject param = new JSONObject();
        String reqJson = "";
        try {
            param.put("orderId", orderId);
            param.put("message", message);

            reqJson = param.toString();
        } catch (JSONException e) {
            doBuyResult(6, "创建订单 json 错误！");
            return;
        }

        callFlutter(nativeCallFlutterMethodOrderCancel, reqJson, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                String respJson = "";
                if (result != null) {
                    respJson = result.toString();
                }
                doCancelOrder(respJson);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

                // A Flutter error on the cancel request ends the purchase with code 6.
                doBuyResult(6, "创建订单失败！");
            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * 校验订单
     *  @param channel 支付渠道
     * @param orderId 心悦订单号
     * @param payload 支付完成回调 payload
     */
    private void verifyOrder(String channel, String orderId, String payload) {

        // The channel name comes from the channel callback, not from mCurrentProxy, so the order
        // is verified under the channel that reported the purchase.
        MirotroLog.logD("校验订单 : payload = " + payload);

        String channelName = getServerChannelName(channel);

        JSONObject param = new JSONObject();

        try {
            param.put("orderId", orderId);
            param.put("payChannel", channelName.toLowerCase());
            // The payload is the channel's data object as a string, the same string doVerifyOrder
            // later parses for the consume token.
            param.put("payLoad", payload);
        } catch (JSONException e) {
            // Failures go through doVerifiedBuyResult, so the caller still gets the orderId and
            // ext held in mPendingBuyResult.
            doVerifiedBuyResult(6, "校验订单 json 错误！");
            return;
        }

        MirotroLog.logD("校验订单 : 请求参数 = " + param.toString());

        callFlutter(nativeCallFlutterMethodOrderVerify, param.toString(), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                String respJson = "";
                if (result != null) {
                    respJson = result.toString();
                }
                // channel and payload are captured here and passed on, because the consume step in
                // doVerifyOrder needs both.
                doVerifyOrder(channel, payload, respJson);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

                doVerifiedBuyResult(1, "校验订单失败！");
            }

            @Override
            public void notImplemented() {

                doVerifiedBuyResult(1, "校验订单失败！");
            }
        });
    }

    /**
     * 处理初始化回调
     *
     * @param channel 支付渠道
     * @param code    返回代码
     * @param data    返回参数
     */
    private void doInitCallback(String channel, int code, String data) {
        // The message is the channel's "message" text followed by the channel name. If the JSON
        // cannot be parsed, the message is empty but the code still decides the status.
        String message = "";
        try {
            JSONObject object = new JSONObject(data);
            message = object.getString("message") + "渠道： " + channel;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (code == 0) {
            // Only code 0 makes purchases possible; any other code lets Init run again, with the
            // failed channel dropped so that the next Init starts it anew.
            status = MirotroPayLogicStatus.PAY_AVAILABLE;
        } else {
            status = MirotroPayLogicStatus.PAY_UNINITIALIZED;
            mCurrentProxy = null;
        }

        MirotroPayStatistics.StatisticsPayInit(channel, code == 0 ? "初始化成功" : "初始化失败");

        // Init's listener hears the channel's own code. Only code 0 leads to PAY_AVAILABLE.
        mListener.InitCallback(code, message);
    }

    /**
     * 处理 获取商品信息
     *
     * @param channel 支付渠道
     * @param code    返回代码
     * @param data    返回参数
     */
    private void doGetProductList(String channel, int code, String data) {

        MirotroLog.logD("处理渠道商品列表回调");
        MirotroLog.logD("渠道 : " + channel);

        // The first statistic records the channel's raw code before any parsing.
        MirotroPayStatistics.StatisticsPayGetProductList(channel, code == 0 ? "渠道成功" : "渠道失败", code, "");

        switch (channel) {
            case "CHANNEL_GOOGLE":
            case "CHANNEL_HUAWEI":

                // Only a list matched against the channel stays cached, so after any error below
                // the next GetProductList fetches again.
                List<MirotroPayV2Product> backendList = mProductList;
                mProductList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(data);
                    // "message" is read even on success, so an answer without it lands in the
                    // catch and is reported as code 6.
                    String message = object.getString("message");

                    if (code != 0) {

                        MirotroLog.logD("doGetProductList -- MirotroPayStatusChannelError");

                        // A channel failure is reported as -1. The channel's code goes only to
                        // statistics.
                        mListener.GetProductListCallback(-1, message, new ArrayList<>());
                        MirotroPayStatistics.StatisticsPayGetProductList(channel, "结束", code, "");
                        return;
                    }

                    MirotroLog.logD("与渠道商品取交集！");

                    JSONArray array = object.getJSONArray("data");
                    List<MirotroPayV2Product> tempList = new ArrayList<>();

                    if (array.length() == 0) {
                        mListener.GetProductListCallback(-1, "渠道商品列表为空", new ArrayList<>());
                        MirotroPayStatistics.StatisticsPayGetProductList(channel, "结束", code, "渠道商品列表为空");
                        return;
                    }

                    // Keeps backend order and attaches the channel's details to each matching
                    // product. Example: backend [A→g1, B→g2, C→""] with a channel answer of [g2,
                    // g1] gives [A, B]. A channel id listed twice adds its product twice.
                    for (MirotroPayV2Product product : backendList) {
                        // The product's id is looked up by the current proxy's name, the same key
                        // getChannelProductList used to build the query.
                        String productId = product.getChannelProductId(mCurrentProxy.getName());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject element = (JSONObject) array.get(i);
                            String detailsProductId = element.getString("productId");
                            if (productId.equals(detailsProductId)) {
                                product.addChannelJsonObject(element);
                                tempList.add(product);
                            }
                        }
                    }

                    mProductList = tempList;
                    MirotroLog.logD("与渠道商品取交集结束 : " + mProductList);

                } catch (JSONException e) {
                    MirotroLog.logD("doGetProductList -- MirotroPayStatusJsonError! + " + e.getLocalizedMessage());

                    MirotroPayStatistics.StatisticsPayGetProductList(channel, "结束", code, "商品列表渠道数据解析错误！");

                    mListener.GetProductListCallback(6, "商品列表渠道数据解析错误！", new ArrayList<>());
                    return;
                }

                MirotroLog.logD("处理渠道商品成功！开始返回。");

                // Code 0 is sent even when nothing matched. The list is then empty, so the next
                // call fetches again.
                mListener.GetProductListCallback(0, "获取商品列表成功", mProductList);

                MirotroPayStatistics.StatisticsPayGetProductList(channel, "结束", code, "获取商品列表成功");
                break;
            case "CHANNEL_MIROTRO":
                // The Mirotro channel gets the backend list as it is, with code 0 whatever code
                // the channel reported.
                mListener.GetProductListCallback(0, "获取商品列表成功", mProductList);
                MirotroPayStatistics.StatisticsPayGetProductList(channel, "结束", code, "");
                break;
        }
    }

    /**
     * 处理支付回调
     */
    public void doBuyResult(int code, String message, String orderId, String ext) {
        // The result is built now, but currentParam is cleared, the listener is called and the
        // status is reset on the UI thread. Activity.runOnUiThread runs the task at once when
        // already on that thread.
        MirotroPayV2BuyResult result = new MirotroPayV2BuyResult();
        result.code = code;
        result.message = message;
        result.orderId = orderId;
        result.ext = ext;

        getContext().runOnUiThread(() -> {
            currentParam = null;
            mListener.BuyProductCallback(result);
            // The status returns to PAY_AVAILABLE only after the listener returns, so a Buy made
            // from inside BuyProductCallback is still refused.
            status = MirotroPayLogicStatus.PAY_AVAILABLE;
        });
    }

    /**
     * 处理支付回调
     */
    private void doBuyResult(int code, String message) {
        // getExt runs now, before the posted task clears currentParam, so the caller's ext is kept
        // in the result.
        doBuyResult(code, message, "", getExt());
    }

    /**
     * 处理创建订单
     *
     * @param result 创建订单返回json
     */
    private void doCreateOrderResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int code = json.getInt("code");
            String msg = json.getString("msg");

            // Code 1014 is not treated as a failure. It leads to the outstanding-order check,
            // which cancels or reuses the path to a new order.
            if (code == 1014) {
                checkOutstandingOrders();
                return;
            } else if (code != 0) {
                doBuyResult(7, msg);
                return;
            }
            JSONObject data = json.getJSONObject("data");
            String orderId = data.getString("orderId");
            String productId = data.getString("productId");
            String msgChannel = data.getString("payChannel");
            String channel = getServerChannelName();
            // Example: the server's "google" matches the local "Google". Any other channel name
            // ends the purchase with code 7.
            if (!msgChannel.equalsIgnoreCase(channel)) {
                doBuyResult(7, "支付渠道不匹配");
                return;
            }

            // From here the purchase belongs to the channel until its buyCallback arrives.
            status = MirotroPayLogicStatus.PAY_CHANNEL_START;

            MirotroPaySQLParam param = new MirotroPaySQLParam();
            param.mirotroOrderId = orderId;
            param.mirotroProductId = productId;
            // ext is stored with the server order id so doGoogleBuyResult can look it up by
            // mirotroOrderId.
            param.ext = currentParam.ext;
            // The insert result is only logged. The purchase continues even if no row was written.
            long insertId = MirotroPaySQLTools.getInstance(getContext()).insert(param);

            MirotroLog.logSeparator();
            MirotroLog.logD("保存数据库结果 : " + insertId);
            MirotroLog.logSeparator();

            // The product is looked up by the productId the server returned, not the one the
            // caller asked for.
            MirotroPayV2Product product = null;
            for (MirotroPayV2Product item : mProductList) {
                if (item.mirotroProductId.equals(productId)) {
                    product = item;
                    break;
                }
            }
            if (product == null) {
                doBuyResult(7, "支付商品不存在！");
                return;
            }
            String channelId = product.getChannelProductId(channel);
            if (channelId.isEmpty()) {
                doBuyResult(7, "支付渠道商品不存在！");
                return;
            }

            // The uuid comes from the user module and is sent to the channel with the order.
            String uuid = MirotroUserLogic.GetUserInfo().getUuid();

            JSONObject object = new JSONObject();
            object.put("productId", channelId);
            object.put("mirotroOrderId", orderId);
            object.put("uuid", uuid);

            MirotroLog.logD("发起渠道支付！");
            // doGoogleBuyResult expects the channel's data to carry this mirotroOrderId back, for
            // the order row lookup and for verification.
            mCurrentProxy.Buy(getContext(), object.toString());
        } catch (JSONException e) {
            doBuyResult(6, "创建订单 json 错误！");
        }
    }

    /**
     * 处理检查未完成的订单
     *
     * @param result 检查订单返回json
     */
    private void doCheckOutstandingOrders(String result) {

        MirotroLog.logD("doCheckOutstandingOrders : " + result);

        // The count rises on every check and is reset when a purchase starts and when the server
        // answers with code 0. Five non-zero answers in a row end the purchase with the server
        // message.
        mCheckCount++;
        try {
            JSONObject json = new JSONObject(result);
            int code = json.getInt("code");
            String message = json.getString("msg");
            // A code 0 answer resets the counter, so only consecutive failures count toward the
            // limit of five.
            if (code == 0) {
                mCheckCount = 0;
                JSONObject data = json.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                // Example: create answers 1014, the check lists one order X, X is cancelled, and
                // doCancelOrder then calls createOrderId again.
                if (list.length() == 1) {
                    JSONObject order = (JSONObject) list.get(0);
                    String orderId = order.getString("orderId");
                    cancelOrder(orderId, "发起支付时，防止卡单");
                } else if (list.length() == 0) {
                    createOrderId();
                } else {
                    // With several open orders the purchase ends first. The cancels still run, and
                    // their answers no longer restart the purchase.
                    doBuyResult(7, "创建订单异常！存在多笔未完成订单");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject order = (JSONObject) list.get(i);
                        String orderId = order.getString("orderId");
                        cancelOrder(orderId, "发起支付时，防止卡单");
                    }
                }
            } else {
                // Example: counts 1 to 4 each retry the check at once. The fifth consecutive
                // non-zero answer ends the purchase with code 7 and the server message.
                if (mCheckCount >= 5) {
                    doBuyResult(7, message);
                } else {
                    checkOutstandingOrders();
                }
            }

        } catch (JSONException e) {
            // Any missing key in the check answer ends the purchase with code 6.
            doBuyResult(6, "创建订单 json 错误！");
        }
    }

    /**
     * 处理取消订单
     *
     * @param result 取消订单返回json
     */
    private void doCancelOrder(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // "code" is parsed before the status check, so a malformed answer reports code 6 even
            // for a purchase that has already ended.
            int code = json.getInt("code");
            // Report a refused cancel and recreate the order only while this purchase is still in
            // the create step. A purchase that has ended has cleared currentParam or changed
            // status, and its cancel is best effort.
            if (status != MirotroPayLogicStatus.PAY_CREATE_ORDER || currentParam == null) {
                return;
            }
            if (code != 0) {
                doBuyResult(6, "创建订单错误！");
                return;
            }
            // A successful cancel during the create step retries order creation for the same
            // currentParam.
            createOrderId();
        } catch (JSONException e) {
            doBuyResult(6, "创建订单 json 错误！");
        }
    }

    /**
     * 处理channel支付回调
     *
     * @param channel 支付渠道
     * @param code    返回代码
     * @param data    返回参数
     */
    private void doChannelBuyResult(String channel, int code, String data) {
        // Buy results from other channels are not handled here.
        switch (channel) {
            case "CHANNEL_GOOGLE":
            case "CHANNEL_HUAWEI":
                // Google and Huawei share one handler, which tells them apart by the channel
                // argument passed on to verification.
                doGoogleBuyResult(channel, code, data);
                break;
        }
    }

    /**
     * 处理谷歌渠道回调
     *
     * @param code 返回代码
     * @param data 返回参数
     */
    private void doGoogleBuyResult(String channel, int code, String data) {
        // No data at all is a failure with -1, and there is no order id to cancel.
        if (data == null || data.isEmpty()) {
            doBuyResult(-1, "渠道支付失败！");
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            int channelCode = json.getInt("code");
            String msg = json.getString("message");
            // Either the callback's code or the code inside the JSON being non-zero counts as
            // failure.
            if (code != 0 || channelCode != 0) {
                if (msg.isEmpty()) {
                    msg = "渠道支付失败";
                }
                // The failure is reported first. Cancelling the server order afterwards is best
                // effort and only runs when data holds mirotroOrderId.
                doBuyResult(-1, msg);

                try {
                    JSONObject obj = json.getJSONObject("data");
                    MirotroLog.logD("支付失败信息： data = " + obj);
                    String orderId = obj.getString("mirotroOrderId");
                    cancelOrder(orderId, msg);
                } catch (JSONException e) {
                    MirotroLog.logE("渠道支付回调失败，取消订单，解析参数错误！" + e.getMessage());
                }

                return;
            }

            // A successful purchase must carry data.mirotroOrderId. Without it the catch ends the
            // purchase with code 6.
            JSONObject obj = json.getJSONObject("data");

            String orderId = obj.getString("mirotroOrderId");

            // Looks up the row inserted in doCreateOrderResult under the same server order id.
            List<MirotroPaySQLParam> list = MirotroPaySQLTools.getInstance(getContext()).queryParam(orderId);

            MirotroLog.logD("查询数据库 : list = " + list);

            MirotroPaySQLParam param = new MirotroPaySQLParam();
            // The row inserted in doCreateOrderResult carries the caller's ext. If the lookup
            // finds no row, or more than one, ext comes from a fresh MirotroPaySQLParam instead.
            if (list.size() == 1) {
                param = list.get(0);
            }

            // Nothing is reported yet. This success waits in mPendingBuyResult until verification
            // passes or replaces it with a failure.
            MirotroPayV2BuyResult pending = new MirotroPayV2BuyResult();
            pending.code = 0;
            pending.message = msg;
            pending.orderId = orderId;
            pending.ext = param.ext;
            mPendingBuyResult = pending;

            // The channel's data object is sent whole as the payload for server verification.
            verifyOrder(channel, orderId, obj.toString());
        } catch (JSONException e) {
            doBuyResult(6, "渠道支付 json 解析失败！");
            return;
        }
    }

    /**
     * 处理回调结果
     *
     * @param result 校验订单返回json
     */
    private void doVerifyOrder(String channel, String payload, String result) {

        MirotroLog.logD("校验订单回调L : " + result);

        // Each channel verifies with the same server check but finds its consume token in a
        // different place in the payload.
        switch (channel) {
            case "CHANNEL_GOOGLE":
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // A non-zero verification code turns the pending success into code 7.
                    if (code != 0) {
                        doVerifiedBuyResult(7, "校验订单失败！");
                        return;
                    }

                    // The result is delivered before consuming, so a consume that fails to parse
                    // or fails at the channel does not change what the caller received.
                    doVerifiedBuyResult(0, "");

                    try {
                        JSONObject obj = new JSONObject(payload);
                        // The purchase token sits in a JSON string nested in the payload, so it is
                        // parsed twice: payload, then originalJson, then purchaseToken.
                        String originalJson = obj.getString("originalJson");
                        JSONObject originalObject = new JSONObject(originalJson);
                        String payToken = originalObject.getString("purchaseToken");
                        mCurrentProxy.Consume(payToken);
                    } catch (JSONException e) {
                        MirotroLog.logD("消耗订单 : error = " + e);
                    }
                } catch (JSONException e) {
                    // Reached only when the verification answer itself cannot be parsed, and
                    // reported as code 6.
                    doVerifiedBuyResult(6, "校验订单 json 错误！");
                    MirotroLog.logD("消耗订单 : error = " + e);
                }
                break;
            case "CHANNEL_HUAWEI":
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code != 0) {
                        doVerifiedBuyResult(7, "校验订单失败！");
                        return;
                    }

                    doVerifiedBuyResult(0, "");

                    MirotroLog.logD("华为校验订单： payload = " + payload);

                    String payToken;
                    try {
                        JSONObject payloadObject = new JSONObject(payload);
                        // For Huawei the whole inAppPurchaseData string is passed to Consume as
                        // the token.
                        payToken = payloadObject.getString("inAppPurchaseData");
                        mCurrentProxy.Consume(payToken);
                    } catch (JSONException e) {
                        MirotroLog.logD("消耗订单 : error = " + e);
                    }
                } catch (JSONException e) {
                    doVerifiedBuyResult(6, "校验订单 json 错误！");
                    MirotroLog.logD("消耗订单 : error = " + e);
                }

                break;
            case "CHANNEL_MIROTRO":
                // Mirotro purchases are only logged here. No result is delivered from this branch.
                MirotroLog.logD("心悦支付！");
                break;
        }
    }

    /**
     * 校验订单结束后返回支付结果
     *
     * @param code    校验结果代码
     * @param message 校验失败时的信息
     */
    private void doVerifiedBuyResult(int code, String message) {
        // Taking the pending result and clearing it makes delivery one-shot, so a second call
        // returns without reporting.
        MirotroPayV2BuyResult pending = mPendingBuyResult;
        mPendingBuyResult = null;
        if (pending == null) {
            return;
        }
        // Success delivers the held result (code 0 with the channel's message). Any failure keeps
        // its orderId and ext. Example: a server answer of code 3 reaches the listener as code 7
        // with the verification failure message.
        if (code == 0) {
            doBuyResult(pending.code, pending.message, pending.orderId, pending.ext);
        } else {
            doBuyResult(code, message, pending.orderId, pending.ext);
        }
    }

    /**
     * 支付持久化存储方法
     *
     * @param key   存储 key
     * @param value 存储 value
     */
    public void setValueWithKey(String key, String value) {
        // commit writes synchronously on the calling thread. Its boolean result is not checked.
        SharedPreferences.Editor edit = mSharedPreferences.edit();

        edit.putString(key, value);
        edit.commit();
    }

    /**
     * 支付持久化存储方法
     *
     * @param key 存储 key
     * @return 读取 value
     */
    public String getValueFromKey(String key) {

        // A missing key reads as an empty string rather than null.
        return mSharedPreferences.getString(key, "");
    }

    public MirotroPayV2Listener getListener() {
        return mListener;
    }

    /**
     * 获取服务器渠道名
     *
     * @return 渠道名
     */
    private String getServerChannelName() {

        // Depends on mCurrentProxy, so it is only called once a channel exists.
        return getServerChannelName(mCurrentProxy.getName());
    }

    /**
     * 获取服务器渠道名
     *
     * @param channel 渠道名
     * @return 渠道名
     */
    private String getServerChannelName(String channel) {

        String channelName;
        // Both the proxy name and the short name map to the server name, and anything else, the
        // Mirotro channel included, gives "". Example: "CHANNEL_HUAWEI" gives "Huawei", which is
        // sent as "huawei".
        switch (channel) {
            case "CHANNEL_GOOGLE":
            case "Google":
                channelName = "Google";
                break;
            case "CHANNEL_HUAWEI":
            case "Huawei":
                channelName = "Huawei";
                break;
            default:
                channelName = "";
        }
        return channelName;
    }

    /**
     * 获取自定义参数
     *
     * @return ext
     */
    private String getExt() {
        // Returns an empty string both between purchases and when the caller gave no ext.
        if (currentParam != null && currentParam.ext != null) {
            return currentParam.ext;
        }
        return "";
    }

    /**
     * A source-only annotation used to hold the status constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface MirotroPayLogicStatus {
        /**
         * Only PAY_UNINITIALIZED lets Init run, and only PAY_AVAILABLE lets Buy run. The other
         * values mark the step a running init or purchase has reached.
         */
        int PAY_UNINITIALIZED = -1;
        int PAY_AVAILABLE = 0;
        int PAY_CREATE_ORDER = 1;
        int PAY_CHANNEL_START = 2;
        int PAY_CHANNEL_CALLBACK = 3;
        int PAY_INITIALIZING = 4;
    }
}
