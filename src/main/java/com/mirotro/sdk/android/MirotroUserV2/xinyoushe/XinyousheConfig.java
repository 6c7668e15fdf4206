package com.mirotro.sdk.android.MirotroUserV2.xinyoushe;

import android.util.Log;

import com.mirotro.sdk.android.MirotroLogic;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XinyousheConfig {
    public String MirotroAppId = "";
    public String baseUrl = "";
    public int env = MirotroUserConfig.gold;

    public XinyousheConfig() {

    }
    /// 通过心悦社初始化配置生成实例
    /// - parameters:
    ///   - jsonString: 序列化后的字符串，需要包含 mirotroAppId、baseUrl、env 属性

    public XinyousheConfig(String jsonString) {
        // Any missing key or bad JSON is only logged. Fields read before the failing key keep
        // their parsed values; later ones keep the defaults ("" and env gold).
        try {
            JSONObject obj = new JSONObject(jsonString);
            MirotroAppId = obj.getString("mirotroAppId");
            baseUrl = obj.getString("baseUrl");
            env = obj.getInt("env");
        } catch (JSONException error) {
            Log.e("[xinyoushe]", "初始化配置错误" + error.getMessage());
        }
    }

    public String ToJsonString() {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("mirotroAppId", MirotroAppId);
        // baseUrl is taken from MirotroLogic, not from this object's baseUrl field, so the parsed
        // baseUrl is never written back out.
        userInfo.put("baseUrl", MirotroLogic.getInstance().GetBaseUrl());
        userInfo.put("env", env);
        JSONObject jsonObject = new JSONObject(userInfo);
        return jsonObject.toString();
    }

}
