/*
 * Parses a pushed message into its type and payload text.
 */
package com.mirotro.sdk.android.MirotroPush;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flutter 推送的消息 {"type": 2, "payload": ...}；payload 为对象时取其 JSON 文本。
 * JSON 错误时 type 为 -1。
 */
public class MirotroPushMessage {
    public int type = -1;
    public String payloadString = "";

    public MirotroPushMessage(String json) {
        // A null string is caught along with JSON errors and also yields type -1.
        try {
            JSONObject object = new JSONObject(json);
            Object payload = object.opt("payload");
            // A missing or JSON-null payload leaves payloadString empty. Strings pass through as
            // they are, and objects or arrays become their JSON text.
            if (payload != null && payload != JSONObject.NULL) {
                payloadString = payload.toString();
            }
            // Read after the payload, so a message without a valid type keeps its payload text
            // while type becomes -1; for example, {"payload":"hi"} gives "hi" and -1.
            type = object.getInt("type");
        } catch (JSONException | NullPointerException e) {
            type = -1;
        }
    }
}
