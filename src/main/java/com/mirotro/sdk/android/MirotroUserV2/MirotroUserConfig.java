/*
 * Holds user-centre settings set by the caller or read from a JSON string: app id, environment,
 * log flag, login channels and device ids. ToJsonString turns them into the JSON sent onward,
 * together with a nested "info" map of device details. Device details come from Build and Locale.
 * The package name and base URL are read from MirotroLogic at the moment of the call.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.os.Build;
import android.util.Log;

import com.mirotro.sdk.android.MirotroLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MirotroUserConfig {


    /**
     * Environment codes run from 0 to 4. env defaults to gold, which is 2.
     */
    public static final int dev = 0;
    public static final int beta = 1;
    public static final int gold = 2;
    public static final int osBeta = 3;
    public static final int os = 4;

    // AppId
    public String MirotroAppId;

    // 是否显示 Log
    public boolean ShowLog = false;

    // 环境
    public int env = gold;

    // 登录渠道
    public List<String> loginChannel = new ArrayList<>();

    /**
     * Sent as deviceIdMirotro in getInfo.
     */
    protected String distinctId = "";

    // 包名
    public String PackageName ;

    // 设备ID
    public String deviceId;


    public MirotroUserConfig() {
    }


    /**
     * Keys are read in order: appId, env, showLog. The first missing or mistyped key stops
     * parsing, so earlier fields keep what they read and later ones keep their defaults. For
     * example, {"appId":"x","env":"beta"} sets appId, then getInt fails on "beta", leaving env at
     * 2 and ShowLog false.
     */
    public MirotroUserConfig(String json) {
        try {
            JSONObject object = new JSONObject(json);
            MirotroAppId = object.getString("appId");
            env = object.getInt("env");
            ShowLog = object.getBoolean("showLog");
        } catch (JSONException e) {
            // The error is only logged. The object is still built, with whatever was read.
            Log.e("", "MirotroUserConfig: " + e);
        }

    }

    /**
     * baseUrl and packageName come from MirotroLogic, so its instance, base URL and mActivity must
     * be ready before this is called.
     */
    protected String ToJsonString() {
        // The output has five top-level keys: mirotroAppId, baseUrl, showLog, env and info.
        // loginChannel is not among them.
        HashMap<String, Object> data = new HashMap<>();

        data.put("mirotroAppId", MirotroAppId);
        data.put("baseUrl", MirotroLogic.getInstance().GetBaseUrl());
        data.put("showLog", ShowLog);
        data.put("env", env);
        data.put("info", getInfo());

        // JSONObject wraps the nested info map as a JSON object under "info".
        JSONObject object = new JSONObject(data);
        return object.toString();
    }


    private HashMap<String, String> getInfo() {
        HashMap<String, String> data = new HashMap<>();
        data.put("deviceLocal", getLocal());
        data.put("systemName", getSystemName());
        data.put("systemVersion", getSystemVersion());
        data.put("manufacturer", getManufacturer());
        data.put("model", getModel());
        data.put("deviceId", getDeviceId());
        data.put("deviceIdMirotro", getDeviceIdMirotro());
        data.put("packageName", getPackageName());
        // The SDK version comes from MirotroUser, which takes it from MirotroUserLogic.
        data.put("sdkVersion", MirotroUser.GetVersion());
        return data;
    }

    private String getLocal() {
        return Locale.getDefault().toString();
    }



    private String getSystemName() {
        // Despite the name, this returns the release string, such as "13". systemVersion below
        // returns the API level as text, such as "33".
        return Build.VERSION.RELEASE;
    }

    private String getSystemVersion() {
        return Build.VERSION.SDK_INT + "";
    }

    private String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private String getModel() {
        return Build.MODEL;
    }

    private String getDeviceId() {
        // Returns whatever the caller set. It is null when the field was never assigned.
        return deviceId;
    }

    private String getDeviceIdMirotro() {
        return distinctId;
    }

    private String getPackageName(){
        // Needs MirotroLogic's mActivity to be set, or this call throws.
        return MirotroLogic.getInstance().mActivity.getPackageName();
    }



}
