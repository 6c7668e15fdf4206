/*
 * Holds the ids and tokens passed to the Flutter login call. It can be built empty and filled
 * field by field, or parsed from a JSON string, and ToJsonString turns it back into JSON. The
 * parsing constructor reads only uuid, uuidToken, uid, uidToken and appId, so channelUid,
 * channelToken and channelName stay "" unless they are set directly. ToJsonString writes all eight
 * fields.
 */
package com.mirotro.sdk.android.MirotroUserV2.xinyoushe;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class XinyousheLoginInfo {
    public String uuid = "";
    public String uuidToken = "";
    public String uid = "";
    public String uidToken = "";
    public String appId = "";
    public String channelUid = "";
    public String channelToken = "";
    public String channelName = "";

    public XinyousheLoginInfo() {

    }

    /// 通过序列化后的属性生成实例

    public XinyousheLoginInfo(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Each key is read only if it is present, so an absent key leaves its field at ""
            // instead of failing the parse.
            if (jsonObject.has("uuid")) {
                this.uuid = jsonObject.getString("uuid");
            }

            if (jsonObject.has("uuidToken")) {
                this.uuidToken = jsonObject.getString("uuidToken");
            }

            if (jsonObject.has("uid")) {
                this.uid = jsonObject.getString("uid");
            }

            if (jsonObject.has("uidToken")) {
                this.uidToken = jsonObject.getString("uidToken");
            }

            if (jsonObject.has("appId")) {
                this.appId = jsonObject.getString("appId");
            }

        } catch (JSONException error) {
            // Malformed JSON, unlike a missing key, is rethrown unchecked, so the caller gets a
            // RuntimeException rather than a partly filled object.
            throw new RuntimeException(error);
        }
    }

    /// 获得调用Flutter登录方法的数据格式
    /// - Returns: 序列化后的字符串

    public String ToJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Every field is written even when it is still "", so the receiving side always sees
            // all eight keys.
            jsonObject.put("uuid", this.uuid);
            jsonObject.put("uuidToken", this.uuidToken);
            jsonObject.put("uid", this.uid);
            jsonObject.put("uidToken", this.uidToken);
            jsonObject.put("appId", this.appId);
            jsonObject.put("channelName", this.channelName);
            jsonObject.put("channelUid", this.channelUid);
            jsonObject.put("channelToken", this.channelToken);
            return jsonObject.toString();
        } catch (JSONException error) {
            Log.e("[xinyoushe]", "初始化用户信息错误" + error.getMessage());
        }
        // Reached only after the catch has logged the error, so callers get "" instead of JSON.
        return "";
    }


}
