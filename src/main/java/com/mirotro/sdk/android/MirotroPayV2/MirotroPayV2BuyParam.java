/*
 * Describes one purchase: the chosen product and the game's own ext string.
 */
package com.mirotro.sdk.android.MirotroPayV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买参数：商品与游戏自定义参数 ext（支付结果中原样返回）
 */
public class MirotroPayV2BuyParam {
    public MirotroPayV2Product mirotroProduct;
    public String ext = "";

    /**
     * Produces {"mirotroProductId": ..., "ext": ...}. mirotroProduct must be set first, because
     * its id is read directly.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("mirotroProductId", mirotroProduct.mirotroProductId);
            object.put("ext", ext);
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
