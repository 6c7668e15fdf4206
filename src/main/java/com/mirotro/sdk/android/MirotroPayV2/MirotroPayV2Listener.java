/*
 * Lets the game receive pay results: init, the product list as MirotroPayV2Product objects, and
 * each purchase result.
 */
package com.mirotro.sdk.android.MirotroPayV2;

import java.util.List;

/**
 * 支付回调，由游戏实现
 */
public interface MirotroPayV2Listener {
    void InitCallback(int code, String message);

    void GetProductListCallback(int code, String message, List<MirotroPayV2Product> productList);

    void BuyProductCallback(MirotroPayV2BuyResult result);
}
