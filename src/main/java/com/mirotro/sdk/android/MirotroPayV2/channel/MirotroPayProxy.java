/*
 * Defines what MirotroPayLogic needs from a pay channel: its name, Init with a listener for
 * results, then product listing, buying and consuming.
 */
package com.mirotro.sdk.android.MirotroPayV2.channel;

import android.app.Activity;

/**
 * MirotroPayLogic 使用的支付渠道
 */
public interface MirotroPayProxy {
    String getName();

    void Init(Activity activity, MirotroPayConfig config, MirotroPayListener listener);

    void GetProductList(String productListStr);

    void Buy(Activity activity, String param);

    void Consume(String json);
}
