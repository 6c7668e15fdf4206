/*
 * Wraps one product's backend JSON and resolves the product id to use for a given store channel.
 * It can also carry that channel's own product details. initWithJsonObject must run before the id
 * lookups return data; toString merges the backend object with the channel details under
 * "channel".
 */
package com.mirotro.sdk.android.MirotroPayV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品：后台数据 {"mirotroProductId": "...", "channelProductId": {"google": "...", "huawei": "..."}, ...}，
 * 渠道商品详情由 addChannelJsonObject 加入
 */
public class MirotroPayV2Product {
    public String mirotroProductId = "";
    /**
     * Starts empty, so getChannelProductId and toString work before initWithJsonObject.
     */
    private JSONObject mProductObject = new JSONObject();
    /**
     * Null until addChannelJsonObject is called; until then toString omits "channel".
     */
    private JSONObject mChannelObject;

    /**
     * The backend object is stored before its id is read. If "mirotroProductId" is missing, the
     * exception leaves the new object in place alongside the previous id.
     */
    public void initWithJsonObject(JSONObject object) throws JSONException {
        mProductObject = object;
        mirotroProductId = object.getString("mirotroProductId");
    }

    /**
     * @param channel "CHANNEL_GOOGLE" 或 "Google"，"CHANNEL_HUAWEI" 或 "Huawei"
     * @return 渠道商品 id，没有时为 ""
     */
    public String getChannelProductId(String channel) {
        String key;
        // Each channel has a constant-style and a display-style spelling that map to one key; for
        // example, both "CHANNEL_GOOGLE" and "Google" give "google". Any other name returns ""
        // without reading the data, and a null channel throws, as a switch on a null String does.
        switch (channel) {
            case "CHANNEL_GOOGLE":
            case "Google":
                key = "google";
                break;
            case "CHANNEL_HUAWEI":
            case "Huawei":
                key = "huawei";
                break;
            default:
                return "";
        }
        // Example: with {"channelProductId": {"google": "g60"}}, "Google" gives "g60". A missing
        // channelProductId object, or a missing key inside it, gives "".
        JSONObject ids = mProductObject.optJSONObject("channelProductId");
        return ids == null ? "" : ids.optString(key, "");
    }

    public void addChannelJsonObject(JSONObject object) {
        mChannelObject = object;
    }

    /**
     * 后台数据，加上渠道详情 "channel"
     */
    @Override
    public String toString() {
        try {
            // Copies through a string round trip, so adding "channel" does not change
            // mProductObject; putOpt skips a null mChannelObject.
            JSONObject object = new JSONObject(mProductObject.toString());
            object.putOpt("channel", mChannelObject);
            return object.toString();
        } catch (JSONException e) {
            // Falls back to the plain backend object if the copy fails.
            return mProductObject.toString();
        }
    }
}
