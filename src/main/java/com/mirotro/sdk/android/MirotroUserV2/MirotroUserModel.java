/*
 * Holds one logged-in user's credentials, parsed from a backend login response and later
 * overwritten by updateUserInfo. The raw response is kept so getCallbackInfo can return it with
 * channelInfo added, while toInfo builds a separate credential JSON that also reads the app id
 * from MirotroUserLogic's static config. Parse failures are logged and never thrown, so callers
 * must expect null fields.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.util.Log;

import com.mirotro.sdk.android.MirotroLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MirotroUserModel {

    private String uuid;
    private String uuidToken;
    private String channelInfo; // channel returns info
    /**
     * Stays -1 when the response cannot be parsed or has no integer "code".
     */
    private int code = -1;
    private String uid;
    private String uidToken;
    private String areaCode;

    // phone
    private String phone;

    private final String originJson;

    public MirotroUserModel(String json) {
        Log.d("[MirotroUserModel]", "MirotroUserModel");
        // Stored before parsing, so getOriginString and getCallbackInfo still have the raw text
        // when parsing fails.
        this.originJson = json;

        // Keys are read in order and the first missing one skips the rest; for example, a response
        // without "phone" keeps code, uidToken and uid but leaves phone and areaCode null.
        try {
            JSONObject object = new JSONObject(json);
            code = object.getInt("code");
            JSONObject data = object.getJSONObject("data");
            this.uidToken = data.getString("token");
            this.uid = data.getString("uid");

            this.phone = data.getString("phone");
            this.areaCode = data.getString("areaCode");

        } catch (JSONException e) {
            MirotroLog.logE("登录数据错误！");
        }
    }

    public void updateUserInfo(Object object) {
        try {
            // Goes through toString, so either a JSONObject or a JSON string works; a partial
            // object overwrites only the keys read before the first missing one.
            JSONObject data = new JSONObject(object.toString());
            this.uuid = data.getString("uuid");
            this.uuidToken = data.getString("uuidToken");

            this.uid = data.getString("uid");
            this.uidToken = data.getString("uidToken");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getUid() {return uid;}

    public String getUidToken() {return uidToken;}

    public String getPhone() {

        return phone;
    }

    /**
     * Raw JSON information
     */
    public String getOriginString() {
        return originJson;
    }

    // Code returned by the backend
    public int getCode() {
        return this.code;
    }

    /**
     * Gets the login callback information
     */
    public String getCallbackInfo() {
        String json;
        try {
            JSONObject object = new JSONObject(this.originJson);
            // A null channelInfo adds no key, because org.json removes a key put with null;
            // invalid raw text is returned unchanged by the catch.
            object.put("channelInfo", this.channelInfo);
            json = object.toString();
        } catch (JSONException e) {
            json = this.originJson;
        }

        return json;
    }


    public String toInfo() {
        try {
           JSONObject object = new JSONObject();

           object.put("uuid", this.uuid);
           object.put("uuidToken", this.uuidToken);

           object.put("uid", this.uid);
           object.put("uidToken", this.uidToken);

           // jwt repeats uidToken and mirotroJwt repeats uuidToken. Fields that are still null are
           // left out of the result.
           object.put("jwt", this.uidToken);
           object.put("mirotroJwt", this.uuidToken);
           object.put("appId", MirotroUserLogic.mConfig.MirotroAppId);

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public void setChannelInfo(String info) {
        channelInfo = info;
    }
}
