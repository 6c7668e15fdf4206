/*
 * Parses the SDK's remote configuration JSON once, in the constructor, into login channel
 * settings, floating-ball and bubble switches, and protocol and privacy URLs. Each section has its
 * own private method that reparses the whole string, so a missing or malformed section leaves only
 * that section at its defaults and never stops the others. The custom protocol section is read
 * first because one channel copies its URLs. Bubble visibility also compares against a title
 * stored through MirotroUserTools, which cacheBubble writes, so that class's shared preferences
 * must be initialized before isShowBubble or cacheBubble is called.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.util.Log;

import com.mirotro.sdk.android.MirotroLog;
import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MirotroUserProfile {
    protected static final String TAG = "[MirotroUserProfile]";
    /**
     * Keyed by ChannelName, so each channel appears at most once; a channel whose section is
     * missing or incomplete gets no entry.
     */
    private Map<String, MirotroLoginConfig> mLoginConfigMap;
    private boolean isShowFloatBall = false;
    private final String originString;
    public String appId;

    private boolean isShowBubble = false;
    private String bubbleTitle = "";
    private String bubbleLink = "";

    /**
     * Shared-preferences key holding the bubble title last passed to cacheBubble.
     */
    static final String bubbleKey = "MIROTRO_BUBBLE_KEY";

    private boolean useCustomProtocol = false;
    private String customProtocolUrl = "";
    private String customPrivacyUrl = "";

    public MirotroUserProfile(String jsonString) {
        originString = jsonString;
        if (mLoginConfigMap == null) {
            mLoginConfigMap = new HashMap<>();
        }
        Log.d(TAG, "MirotroUserProfile: json = " + jsonString);
        // 自定义协议
        doCustomProtocol(jsonString);
        // 悬浮球
        doFloatBall(jsonString);
        // 阿里
        doLoginAli(jsonString);
        // Google
        doLoginGoogle(jsonString);
        // Huawei
        doLoginHuawei(jsonString);
        // Facebook
        doLoginFacebook(jsonString);
        // Apple
        doLoginApple(jsonString);
        // 气泡
        doBubble(jsonString);
    }

    /**
     * 气泡
     * @param json 原始json
     */
    private void doBubble(String json) {
        MirotroLog.logD("处理气泡数据");
        try {
            JSONObject object = new JSONObject(json);
            JSONObject data = object.getJSONObject("data");
            // getJSONObject throws when "Bubble" is absent, so an unconfigured bubble ends in the
            // catch below with isShowBubble false.
            JSONObject bubble = data.getJSONObject("Bubble");

            MirotroLog.logD("Bubble : " + bubble);
            if (bubble != null) {
                isShowBubble = bubble.getBoolean("status");

                // "ext" holds a JSON document as a string, parsed a second time to reach the inner
                // "mirotro" object with content and link.
                String extString = bubble.getString("ext");
                JSONObject innerBubble = new JSONObject(extString);
                JSONObject openbubble = innerBubble.getJSONObject("mirotro");
                bubbleTitle = openbubble.getString("content");
                bubbleLink = openbubble.getString("link");
            }
        } catch (JSONException e) {
            MirotroLog.logD("气泡 未配置或错误。");
            // Reset here because status may already have been read as true before a later key
            // failed; bubbleTitle may still hold a value, but isShowBubble then returns false.
            isShowBubble = false;
        }
    }

    /**
     * 悬浮球
     */
    private void doFloatBall(String originString) {
        MirotroLog.logD("处理悬浮球配置");
        try {
            JSONObject object = new JSONObject(originString);
            JSONObject data = object.getJSONObject("data");

            JSONObject floatBall = data.getJSONObject("FloatBallV3");
            if (floatBall != null) {
                isShowFloatBall = floatBall.getBoolean("status");
            }
        } catch (JSONException e) {
            isShowFloatBall = false;
            MirotroLog.logD("悬浮球为配置或错误");
        }
    }

    /**
     * 自定义协议
     */
    private void doCustomProtocol(String originString) {
        MirotroLog.logD("处理自定义隐私协议配置");
        try {
            JSONObject object = new JSONObject(originString);
            JSONObject data = object.getJSONObject("data");

            JSONObject customProtocol = data.getJSONObject("CustomProtocol");
            // Keys are read in order, so partial data is possible: status true with "privacy"
            // missing leaves both URLs empty, and the URL getters then fall back to their built-in
            // pages.
            useCustomProtocol = customProtocol.getBoolean("status");
            customPrivacyUrl = customProtocol.getString("privacy");
            customProtocolUrl = customProtocol.getString("agreementUrl");
        } catch (JSONException e) {
            MirotroLog.logD("自定义隐私协议未配置或错误。");
        }
    }

    /**
     * 阿里
     */
    private void doLoginAli(String originString) {
        MirotroLog.logD("处理 阿里 登录渠道配置");
        try {
            JSONObject object = new JSONObject(originString);
            JSONObject data = object.getJSONObject("data");

            JSONObject loginAli = data.getJSONObject("LoginAli");

            MirotroLog.logD("LoginAli : " + loginAli);
            if (loginAli != null) {
                // The config is filled before put, so a missing "clientId" or "status" throws
                // first and the channel is left out of the map.
                MirotroLoginConfig config = new MirotroLoginConfig();
                config.ChannelName = "LOGIN_ALI_PHONE";
                config.AppKey = loginAli.getString("clientId");
                config.status = loginAli.getBoolean("status");
                // Only this channel takes the protocol URLs, which is why doCustomProtocol runs
                // earlier; these are the raw custom values, possibly empty, not the fallbacks from
                // getProtocolUrl.
                config.ProtocolUrl = customProtocolUrl;
                config.PrivacyUrl = customPrivacyUrl;
                config.className = "MirotroLoginAliPhone";
                mLoginConfigMap.put(config.ChannelName, config);
            }
        } catch (JSONException e) {
            MirotroLog.logD("阿里 登录渠道未配置或错误。");
        }
    }

    /**
     * Google
     */
    private void doLoginGoogle(String originString) {
        MirotroLog.logD("处理 Google 登录渠道配置");
        try {
            JSONObject object = new JSONObject(originString);
            JSONObject data = object.getJSONObject("data");

            JSONObject loginGoogle = data.getJSONObject("LoginGoogle");

            MirotroLog.logD("LoginGoogle : " + loginGoogle);
            if (loginGoogle != null) {
                MirotroLoginConfig config = new MirotroLoginConfig();
                config.ChannelName = "LOGIN_GOOGLE";
                config.AppKey = loginGoogle.getString("clientId");
                config.status = loginGoogle.getBoolean("status");
                config.className = "MirotroLoginGoogle";
                mLoginConfigMap.put(config.ChannelName, config);
            }
        } catch (JSONException e) {
            MirotroLog.logD("Google 登录渠道未配置或错误。");
        }
    }

    /**
     * Huawei
     */
    private void doLoginHuawei(String originString) {
        MirotroLog.logD("处理 Huawei 登录渠道配置");
        try {
            JSONObject object = new JSONObject(originString);
            JSONObject data = object.getJSONObject("data");

            JSONObject loginHuawei = data.getJSONObject("LoginHuawei");

            MirotroLog.logD("LoginHuawei : " + loginHuawei);
            if (loginHuawei != null) {
                MirotroLoginConfig config = new MirotroLoginConfig();
                config.ChannelName = "LOGIN_HUAWEI_GAME";
                config.AppKey = loginHuawei.getString("clientId");
                config.status = loginHuawei.getBoolean("status");
                config.className = "MirotroLoginHuawei";
                mLoginConfigMap.put(config.ChannelName, config);
            }
        } catch (JSONException e) {
            MirotroLog.logD("Huawei 登录渠道未配置或错误。");
        }
    }

    /**
     * Facebook
     */
    private void doLoginFacebook(String originString) {
        MirotroLog.logD("处理 Facebook 登录渠道配置");
        try {
            JSONObject object = new JSONObject(originString);
            JSONObject data = object.getJSONObject("data");

            JSONObject loginFacebook = data.getJSONObject("LoginFacebook");

            MirotroLog.logD("LoginFacebook : " + loginFacebook);
            if (loginFacebook != null) {
                MirotroLoginConfig config = new MirotroLoginConfig();
                // No clientId is read for this channel, so its AppKey keeps MirotroLoginConfig's
                // default.
                config.ChannelName = "LOGIN_FACEBOOK";
                config.status = loginFacebook.getBoolean("status");
                config.className = "MirotroLoginFacebook";
                mLoginConfigMap.put(config.ChannelName, config);
            }
        } catch (JSONException e) {
            MirotroLog.logD("Facebook 登录渠道未配置或错误。");
        }
    }

    /**
     * Apple
     */
    private void doLoginApple(String originString) {
        MirotroLog.logD("处理 Apple 登录渠道配置");
        try {
            JSONObject object = new JSONObject(originString);
            JSONObject data = object.getJSONObject("data");

            JSONObject loginApple = data.getJSONObject("LoginApple");

            MirotroLog.logD("LoginApple : " + loginApple);
            if (loginApple != null) {
                MirotroLoginConfig config = new MirotroLoginConfig();
                config.ChannelName = "LOGIN_APPLE";
                config.status = loginApple.getBoolean("status");
                config.AppKey = loginApple.getString("clientId");
                config.className = "MirotroLoginApple";
                mLoginConfigMap.put(config.ChannelName, config);
            }
        } catch (JSONException e) {
            MirotroLog.logD("Apple 登录渠道未配置或错误。");
        }
    }

    /**
     * Raw JSON information
     */
    public String getOriginString() {
        return originString;
    }

    /**
     * Returns the live map, not a copy, so changes made by one caller are seen by every later
     * caller.
     */
    public Map<String, MirotroLoginConfig> getLoginConfigMap() {
        if (mLoginConfigMap == null) {
            mLoginConfigMap = new HashMap<>();
        }
        return mLoginConfigMap;
    }

    // 隐私协议获取
    public String getProtocolUrl() {
        String url;

        // The custom URL is used only when the switch is on and a URL was parsed; status true with
        // an empty "agreementUrl" still yields the built-in page.
        if (useCustomProtocol && !customProtocolUrl.isEmpty()) {
            url = customProtocolUrl;
        } else {
            url = "https://portal.sdk.example/web/Protocols.html";
        }
        return url;
    }

    // 隐私链接获取
    public String getPrivacyUrl() {
        String url;

        // Same rule as getProtocolUrl, applied to the "privacy" value.
        if (useCustomProtocol && !customPrivacyUrl.isEmpty()) {
            url = customPrivacyUrl;
        } else {
            url = "https://portal.sdk.example/web/Privacy.html";
        }
        return url;
    }

    // 是否显示悬浮球
    public boolean isShowFloatBall() {
        return isShowFloatBall;
    }

    /**
     * Shown only when enabled with a non-empty title and link and the title differs from the
     * cached one; for example, title "A" shows until cacheBubble stores "A", then stays hidden
     * until the server sends another title.
     */
    public boolean isShowBubble() {
        if (!isShowBubble) {
            return false;
        }

        if (bubbleLink.isEmpty()) {
            return false;
        }

        if (bubbleTitle.isEmpty()) {
            return false;
        }

        // Returns an empty string when nothing was cached, which never equals the non-empty title
        // checked above, so a first-time bubble is shown.
        String shared = MirotroUserTools.SPGetString(bubbleKey);

        return !shared.equals(bubbleTitle);
    }

    public String getBubbleTitle() { return bubbleTitle; }
    public String getBubbleLink() { return bubbleLink; }

    /**
     * Records the current title so isShowBubble returns false for it; apply updates the in-memory
     * value at once, so the next check already sees it.
     */
    public void cacheBubble() {
        String title = getBubbleTitle();
        MirotroUserTools.SPSetString(bubbleKey, title);
    }
}
