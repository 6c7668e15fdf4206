/*
 * Connects the app's payment layer to Google Play Billing for one-time products. Init builds the
 * billing client and checks for purchases left over from earlier sessions. The caller then loads
 * product details, launches a purchase and finally consumes it by token. Most billing steps and
 * many result callbacks are handed to MirotroPayGoogleQueue, so they run in the order they were
 * added on its single worker thread. The product list cached by the detail query is what Buy
 * searches. The order id given to Buy is stored with the purchase so that results can be matched
 * to orders.
 */
package com.mirotro.sdk.pay.google;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mirotro.sdk.pay.base.MirotroPayChannelCallback;
import com.mirotro.sdk.pay.base.MirotroPayChannelProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 支付
 */
public class MirotroPayGoogle implements MirotroPayChannelProxy {

    private static final String TAG = "[MirotroPayGoogle]";

    // 支付上下文
    private Activity mContext;

    // Google 官方 sdk 入口
    private BillingClient mBillingClient;

    // 商品列表
    private List<ProductDetails> mCacheProductList;

    // 渠道回调
    private MirotroPayChannelCallback mCallback;

    // 支付状态
    private final int PAY_UNINITIALIZED = -2;
    /**
     * internalInit tests only for PAY_UNINITIALIZED, so the other values serve only as a record of
     * the last step taken.
     */
    private final int PAY_INITIALIZING = -1;
    private final int PAY_AVAILABLE = 0;
    private final int PAY_START = 1;
    private final int PAY_QUERY = 2;

    // 当前状态
    private int status = PAY_UNINITIALIZED;

    // 当前支付参数缓存
    private PayParam cacheParam;

    // Google 支付
    @Override
    public void Init(Activity ctx, String appId, MirotroPayChannelCallback callback) {
        internalInit(ctx, callback);
    }

    @Override
    public void GetProductList(String productListStr) {
        internalGetProductList(productListStr);
    }

    @Override
    public void Buy(Activity ctx, String param) {
        internalBuy(param);
    }

    @Override
    public void Consume(String json) {
        internalConsume(json);
    }

    /**
     * 实现内部初始化
     *
     * @param ctx      支付上下文
     * @param callback 回调方法
     */
    private void internalInit(Activity ctx, MirotroPayChannelCallback callback) {
        // A repeated Init reports code 0 through the callback stored by the first call; the new
        // ctx and callback are not taken.
        if (status != PAY_UNINITIALIZED) {
            mCallback.InitCallback(
                    0,
                    "SDK 已经初始化！",
                    MirotroPayChannelProxy.messageToJson(
                            0,
                            "SDK 已经初始化！",
                            "")
            );
            return;
        }

        status = PAY_INITIALIZING;

        this.mContext = ctx;
        this.mCallback = callback;

        // 启动队列服务
        MirotroPayGoogleQueue.getInstance().start();

        // 启动
        MirotroPayGoogleQueue.getInstance().addTask(this::initGooglePay);

        // Success is reported as soon as the connection task is queued, before initGooglePay has
        // run, so code 0 says nothing about the billing setup result; doInitCallback also moves
        // status to PAY_AVAILABLE.
        String message = "Google 支付渠道初始化成功！";
        doInitCallback(0, message);
    }

    /**
     * 初始化 Google 支付
     */
    private void initGooglePay() {
        Log.d(TAG, "初始化 Google 支付");
        // A new client is built on every run, including the reconnect retries queued below; the
        // shared purchase listener receives the result of every billing flow started on it.
        mBillingClient = BillingClient.newBuilder(mContext)
                .setListener(this.mPurchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A setup code other than OK only ends here, with no retry and no callback;
                // leftover purchases are checked only after a successful connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 查询是否有未完成的订单
                    queryPurchases();
                    Log.d(TAG, "Google 支付初始化成功");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "Google 支付初始失败, 尝试重新初始化。");
                // The retry builds a fresh client and waits for the queue's next free tick.
                MirotroPayGoogleQueue.getInstance().addTask(MirotroPayGoogle.this::initGooglePay);
            }
        });
    }

    private void queryPurchases() {
        Log.d(TAG, "检查是否存在未完成的订单。");

        // 处理任务
        status = PAY_QUERY;
        // Only one-time products are checked, and owned purchases found here are reported through
        // the same BuyCallback as fresh ones, so the caller sees them as buy results at startup.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> {

                    Log.d(TAG, "onQueryPurchasesResponse: billingResult = " + billingResult);
                    Log.d(TAG, "onQueryPurchasesResponse: purchases = " + purchases);

                    // 未查询到任何订单
                    if (purchases.isEmpty()) {
                        Log.d(TAG, "Google 检查支付结果为空。");
                        // An empty list ends the check with no callback, whatever the response
                        // code.
                        status = PAY_AVAILABLE;
                    } else {
                        // With purchases present, OK sends them to doBuySuccess and any other code
                        // to doBuyFailure, which here runs in the billing callback itself rather
                        // than through the queue.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            // 处理支付成功逻辑
                            doBuySuccess(billingResult, purchases);
                        } else {
                            // 处理支付失败逻辑
                            doBuyFailure(billingResult, purchases);
                        }
                    }
                }
        );
    }

    /**
     * 获取 Google 后台商品列表
     *
     * @param productListStr 商品列表字符串
     */
    private void internalGetProductList(String productListStr) {
        Log.d(TAG, "尝试获取 Google 后台配置商品" + productListStr);

        // 批量查询商品
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        // 获取参数
        try {
            // Input is a JSON array of product id strings; for example ["a","","b"] queries a and
            // b, since empty entries are skipped.
            JSONArray jsonArray = new JSONArray(productListStr);
            for (int i = 0; i < jsonArray.length(); i++) {

                String productId = jsonArray.getString(i);
                if (productId == null || productId.isEmpty()) {
                    continue;
                }

                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                productList.add(product);
            }
        } catch (JSONException e) {
            // On malformed JSON the ids parsed before the error are still queried, and no error
            // reaches the caller.
            e.printStackTrace();
        }

        // The FIFO queue keeps this after the client-building task queued by Init, though the
        // connection itself may still be pending.
        MirotroPayGoogleQueue.getInstance().addTask(() -> queryGoogleProduct(productList));
    }

    /**
     * 从 Google 获取商品信息
     *
     * @param productList 待查询商品ID列表
     */
    private void queryGoogleProduct(List<QueryProductDetailsParams.Product> productList) {

        Log.d(TAG, "尝试获取 Google 配置商品。");

        // 构建查询参数
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // 查询商品详细信息
        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (googlePlayBillingResult, productDetailsList) -> {

                    // 查询成功
                    if (googlePlayBillingResult.getResponseCode() == BillingResponseCode.OK) {
                        // This cache replaces any earlier list and is what internalBuy searches,
                        // so a Buy before the first successful query fails with -1.
                        mCacheProductList = productDetailsList;

                        String message = "获取 Google 后台商品成功";
                        Log.d(TAG, message);

                        JSONArray productArray = new JSONArray();
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            ProductDetails productDetails = productDetailsList.get(i);
                            Log.d(TAG, "商品详情" + productDetails.toString());
                            String title = productDetails.getTitle();
                            String type = productDetails.getProductType();
                            String productId = productDetails.getProductId();
                            String name = productDetails.getName();
                            String description = productDetails.getDescription();

                            // google 支付特殊处理
                            String formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            String priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            // The amount is in micro-units of the currency: 990000 micros is 0.99.
                            long priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();

                            JSONObject productObject = new JSONObject();
                            try {
                                productObject.put("title", title);
                                productObject.put("type", type);
                                productObject.put("productId", productId);
                                productObject.put("name", name);
                                productObject.put("description", description);

                                // google 支付特殊处理
                                productObject.put("formattedPrice", formattedPrice);
                                productObject.put("priceCurrencyCode", priceCurrencyCode);
                                productObject.put("priceAmountMicros", priceAmountMicros);

                                productArray.put(productObject);
                            } catch (JSONException e) {
                                // If a put fails, that product is left out of the array while the
                                // others are still sent.
                                e.printStackTrace();
                            }
                        }

                        // The success callback is queued rather than called here, so it arrives on
                        // the queue thread.
                        MirotroPayGoogleQueue.getInstance().addTask(() -> doGetProductList(0, "获取商品列表成功！", productArray));
                    } else {
                        Log.e(TAG, "获取 Google 后台商品失败");
                        // Any non-OK result re-queues the same query with no limit and sends no
                        // failure callback, so the caller hears nothing until a query succeeds.
                        MirotroPayGoogleQueue.getInstance().addTask(() -> queryGoogleProduct(productList));
                    }
                }
        );
    }

    /**
     * 购买商品
     *
     * @param json 商品 json
     */
    private void internalBuy(String json) {

        Log.d(TAG, "internalBuy: 渠道支付 = " + json);

        // 获取 商品 Id
        String productId;
        String uuid;

        // A fresh PayParam is made for each call; doBuyFailure later uses it to tag a failure that
        // carries no purchases with this order id.
        cacheParam = new PayParam();

        // 获取参数
        try {
            JSONObject jsonObject = new JSONObject(json);
            productId = jsonObject.getString("productId");
            cacheParam.mirotroOrderId = jsonObject.getString("mirotroOrderId");
            uuid = jsonObject.getString("uuid");
        } catch (JSONException e) {
            // The payload carries only the mirotroOrderId read before the error. Without it the
            // object is empty.
            doBuyResult(6, "购买参数 json 解析错误", cacheParam.toJSONObject());
            return;
        }

        status = PAY_START;

        // 检查是否有此商品
        if (mCacheProductList == null || mCacheProductList.isEmpty()) {
            doBuyResult(-1, "Google 商品不存在", cacheParam.toJSONObject());
            return;
        }

        // 检查参数
        if (productId.isEmpty() || cacheParam.mirotroOrderId.isEmpty()) {
            doBuyResult(6, "购买参数为空", cacheParam.toJSONObject());
            return;
        }

        // 查找商品
        ProductDetails productDetails = null;
        // The first cached product with a matching id is used.
        for (ProductDetails detail : mCacheProductList) {
            if (detail.getProductId().equals(productId)) {
                productDetails = detail;
                break;
            }
        }

        // 未找到商品
        if (productDetails == null) {
            // Unlike the other early exits, this one sends an empty string instead of the order-id
            // object as data.
            doBuyResult(-1, "购买的商品 Id 不存在", "");
            return;
        }

        Log.d(TAG, "internalBuy: 构建渠道支付参数 mirotroOrderId = " + cacheParam.mirotroOrderId);

        // 设置商品
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // 一次性商品详情。
                        .setProductDetails(productDetails)
                        .build()
        );

        // 注意：此设置用于在扣款和购买确认之间的时间段内标识用户账号。
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(uuid) // 用户id
                .setObfuscatedProfileId(cacheParam.mirotroOrderId) // 订单id
                .build();

        // 弹出 Google 支付界面
        mBillingClient.launchBillingFlow(mContext, billingFlowParams);
    }

    /**
     * 实现消耗
     *
     * @param json 消耗参数
     */
    private void internalConsume(String json) {
        // The argument is used as the purchase token as it is, with no JSON parsing.
        Log.d(TAG, "internalConsume: json = " + json);

        // 构建更新参数
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(json)
                .build();

        // 进行支付结果更新
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            Log.d(TAG, "onConsumeResponse: billingResult = " + billingResult);
            Log.d(TAG, "onConsumeResponse: purchaseToken = " + purchaseToken);
            // The billing response code and debug message go straight to the caller, so 0 (OK)
            // means consumed; this callback is not routed through the queue.
            mCallback.ConsumeCallback(
                    billingResult.getResponseCode(),
                    billingResult.getDebugMessage(),
                    MirotroPayChannelProxy.messageToJson(
                            billingResult.getResponseCode(),
                            billingResult.getDebugMessage(),
                            "")
            );
        };
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    // 注册回调
    private final PurchasesUpdatedListener mPurchasesUpdatedListener = (billingResult, purchases) -> {

        // A result counts as success only with OK and at least one purchase; OK with a null or
        // empty list takes the failure path and is reported as -1.
        Log.d(TAG, "onPurchasesUpdated: " + billingResult);
        Log.d(TAG, "onPurchasesUpdated: list = " + purchases);

        // 如果支付成功
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            // doBuySuccess queues its own per-purchase callbacks, so it is called directly, while
            // the failure path is queued as a whole.
            doBuySuccess(billingResult, purchases);
        } else {
            MirotroPayGoogleQueue.getInstance().addTask(() -> doBuyFailure(billingResult, purchases));
        }
    };

    /**
     * 支付成功回调
     *
     * @param billingResult 回调信息
     * @param purchases     支付信息列表
     */
    private void doBuySuccess(BillingResult billingResult, List<Purchase> purchases) {

        // 回调码
        int code = billingResult.getResponseCode();

        // 支付成功回调
        for (Purchase purchase : purchases) {
            // 获取购买信息（购买凭证相关的）
            String mirotroOrderId = Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedProfileId();
            // requireNonNull above throws if a purchase has no account identifiers, which ends the
            // loop and skips the callbacks for the remaining purchases.
            String originalJson = purchase.getOriginalJson();
            // Each purchase gets its own queued BuyCallback carrying the shared response code, so
            // a query that returns three owned purchases yields three buy results.
            String signature = purchase.getSignature();

            // 回调数据
            JSONObject param = new JSONObject();
            // If originalJson cannot be parsed, purchaseState is missing but the keys already put
            // are still sent.
            try {
                param.put("originalJson", originalJson);
                param.put("signature", signature);
                param.put("mirotroOrderId", mirotroOrderId);
                param.put("purchaseState", new JSONObject(originalJson).getInt("purchaseState"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 丢入线程队列
            MirotroPayGoogleQueue.getInstance().addTask(() -> doBuyResult(code, "购买商品成功", param));
        }
    }

    /**
     * 支付失败回调
     *
     * @param billingResult 回调信息
     * @param purchases     支付信息列表
     */
    private void doBuyFailure(BillingResult billingResult, List<Purchase> purchases) {

        // 回调码
        int code = -1;
        // Responses outside the switch, such as ITEM_ALREADY_OWNED, keep -1; USER_CANCELED, for
        // example, becomes 1.
        String errMsg = "支付失败！";

        // 异常 或 取消
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.USER_CANCELED:
                code = 1;
                errMsg = "用户取消支付";
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                code = 2;
                errMsg = "Google 服务不可用！";
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                code = 3;
                errMsg = "Google 支付不可用！";
                break;
        }

        JSONObject param = new JSONObject();
        // The default payload is the order id of the latest Buy call, or an empty object if Buy
        // was never called; this holds even for failures found at startup by queryPurchases.
        if (cacheParam != null)
            param = cacheParam.toJSONObject();

        // With purchases, each one gets its own callback, and the payload is rebuilt from that
        // purchase's order id instead of the cached one.
        if (purchases != null && purchases.size() != 0) {
            // 支付失败回调
            for (Purchase purchase : purchases) {
                // 获取购买信息（购买凭证相关的）
                try {
                    // Missing account identifiers raise a NullPointerException here, which the
                    // JSONException handler does not catch.
                    String mirotroOrderId = Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedProfileId();
                    param = new JSONObject();
                    param.put("mirotroOrderId", mirotroOrderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 回调支付错误信息
                doBuyResult(code, errMsg, param);
            }
        } else {
            doBuyResult(code, errMsg, param);
        }
    }

    private void doInitCallback(int inCode, String inMessage) {
        // Code 0 marks the channel usable; any other code lets a later Init run again.
        if (inCode == 0) {
            status = PAY_AVAILABLE;
        } else {
            status = PAY_UNINITIALIZED;
        }

        mCallback.InitCallback(inCode, inMessage, MirotroPayChannelProxy.messageToJson(inCode, inMessage, ""));
    }

    private void doGetProductList(int inCode, String inMessage, Object inData) {
        mCallback.GetProductListCallback(inCode, inMessage, MirotroPayChannelProxy.messageToJson(inCode, inMessage, inData));
    }


    private void doBuyResult(int inCode, String inMessage, Object inData) {
        mCallback.BuyCallback(inCode, inMessage, MirotroPayChannelProxy.messageToJson(inCode, inMessage, inData));
        // Status returns to PAY_AVAILABLE after every buy result, including one sent before
        // PAY_START was set.
        status = PAY_AVAILABLE;
    }

    /**
     * Carries the order id of the current Buy between internalBuy and the failure path.
     */
    private class PayParam {
        String mirotroOrderId;  // 订单号

        private PayParam() {
        }

        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mirotroOrderId", mirotroOrderId);
            } catch (JSONException ignored) {
            }
            return jsonObject;
        }
    }
}
