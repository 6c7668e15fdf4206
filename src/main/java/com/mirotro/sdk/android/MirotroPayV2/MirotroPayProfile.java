/*
 * Parses a JSON string of payment settings into a map of per-channel configs keyed
 * "CHANNEL_GOOGLE" and "CHANNEL_HUAWEI". The constructor runs the Google step and then the Huawei
 * step, and each reads its own object under "data". A missing or malformed entry is only logged
 * and leaves that key out of the map. getLoginConfigMap hands the same map to callers.
 */
package com.mirotro.sdk.android.MirotroPayV2;

import com.mirotro.sdk.android.MirotroLog;
import com.mirotro.sdk.android.MirotroPayV2.channel.MirotroPayConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MirotroPayProfile {
    protected static final String TAG = "[MirotroUserProfile]";
    private Map<String, MirotroPayConfig> mChannelConfigMap;
    public String appId;
    private final String originString;

    public MirotroPayProfile(String originString) {

        MirotroLog.logD("支付 初始化 - 读取配置 : " + originString);

        this.originString = originString;

        if (mChannelConfigMap == null)
            mChannelConfigMap = new HashMap<>();

        // Each step parses originString again on its own, so a failure in the Google entry does
        // not stop the Huawei entry from loading.
        doPayGoogle(originString);
        doPayHuawei(originString);

    }


    private void doPayGoogle(String originString) {
        MirotroLog.logD("处理 Google 支付渠道配置");
        JSONObject tmp;

        try {
            tmp = new JSONObject(originString);
            tmp = tmp.getJSONObject("data").getJSONObject("PayGoogle");
            if (tmp != null) {
                MirotroPayConfig info = new MirotroPayConfig();
                // A missing or non-boolean "status" throws here, so the channel is left out of the
                // map instead of being stored with a default.
                info.status = tmp.getBoolean("status");
                mChannelConfigMap.put("CHANNEL_GOOGLE", info);
            }
        } catch (JSONException e) {
            MirotroLog.logD("Google 支付渠道未配置或错误。");
        }
    }

    private void doPayHuawei(String originString) {
        MirotroLog.logD("处理 Huawei 支付渠道配置");
        JSONObject tmp;

        try {
            tmp = new JSONObject(originString);
            tmp = tmp.getJSONObject("data").getJSONObject("PayHuawei");
            if (tmp != null) {
                MirotroPayConfig info = new MirotroPayConfig();
                info.status = tmp.getBoolean("status");
                mChannelConfigMap.put("CHANNEL_HUAWEI", info);
            }
        } catch (JSONException e) {
            MirotroLog.logD("Huawei 支付渠道未配置或错误。");
        }
    }


    /**
     * Returns the profile's own map, not a copy, so changes a caller makes show up in the profile.
     * Despite the name, its entries are the pay channel configs.
     */
    public Map<String, MirotroPayConfig> getLoginConfigMap() {
        if (mChannelConfigMap == null)
            mChannelConfigMap = new HashMap<>();

        return mChannelConfigMap;
    }

}
