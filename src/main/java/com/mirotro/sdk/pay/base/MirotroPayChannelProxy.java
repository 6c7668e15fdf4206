/*
 * Contract a pay channel implements, with Init taking the activity, app id and callback, and the
 * product list, buy and consume calls taking plain strings.
 */
package com.mirotro.sdk.pay.base;

import android.app.Activity;

import com.mirotro.sdk.android.MirotroUserV2.MirotroUserTools;

/**
 * 支付渠道接口，由 MirotroPayFactory 通过反射加载
 */
public interface MirotroPayChannelProxy {
    void Init(Activity activity, String appId, MirotroPayChannelCallback callback);

    void GetProductList(String productListStr);

    void Buy(Activity activity, String param);

    void Consume(String json);

    /**
     * {"code", "message", "data"}
     */
    static String messageToJson(int code, String message, Object data) {
        // Delegates to MirotroUserTools so pay channels emit the same code, message and data JSON
        // shape as the user module.
        return MirotroUserTools.messageToJson(code, message, data);
    }
}
