/*
 * Static helpers around one process-wide SharedPreferences instance, plus JSON message builders
 * and an installed-package check. InitSharedPreferences must run first, because dataStorage,
 * SPGetString, SPSetString and GetDeviceUUID all dereference the shared instance. Writes go
 * through apply, so in-memory values change at once while the disk write happens in the
 * background.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small functional tool
 */
public class MirotroUserTools {
    /**
     * Set once by InitSharedPreferences and never replaced, so every helper reads and writes the
     * same preferences file.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Only the first call takes effect, and later calls with another preferencesName are
     * ignored. Every other method here needs this to have run.
     */
    protected static void InitSharedPreferences(Activity activity, String preferencesName){
        if (null != mSharedPreferences) {
            return;
        }
        mSharedPreferences = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Locally stored user information
     */
    protected static String dataStorage(String json) {
        // Stays empty for an unknown method or a malformed command, so callers cannot tell those
        // apart from a "get" on a missing key.
        String result="";
        try {
            JSONObject object = new JSONObject(json);
            // Expects a command such as {"method":"set","key":"k","value":"v"}; "get" needs no
            // value and returns the stored string, while "set" and "remove" return "success".
            String method = object.getString("method");
            String key = object.getString("key");
            switch (method) {
                case "get":
                    result = mSharedPreferences.getString(key, "");
                    break;
                case "set":
                    String data = object.getString("value");
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(key, data);
                    editor.apply();
                    result="success";
                    break;
                case "remove":
                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                    edit.remove(key);
                    edit.apply();
                    result="success";
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

     protected static String SPGetString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    protected static void SPSetString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Generated once and persisted, so the same ID is returned until the "mirotro_uuid" entry is
     * removed, for example through dataStorage remove.
     */
    protected static String GetDeviceUUID() {
        String mirotroUUID = SPGetString("mirotro_uuid");

        if (mirotroUUID.isEmpty()) {
            mirotroUUID = UUID.randomUUID().toString();
            SPSetString("mirotro_uuid", mirotroUUID);
        }

        return mirotroUUID;
    }

    protected static String GetOnlyMessageJson(String message) {
        Map<String, Object> temp = new HashMap<>();
        temp.put("message", message);

        // Produces a one-key object such as {"message":"ok"} from the given text.
        JSONObject object = new JSONObject(temp);
        return object.toString();
    }

    public static String messageToJson(int code, String message, Object data) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("message", message);
            // A null data removes the key, leaving only code and message; a JSONObject is nested,
            // while a String is stored as a quoted string even if it holds JSON.
            object.put("data", data);
        } catch (JSONException e) {
            // After a failed put the partly built object is still returned, so the caller gets
            // JSON text rather than an exception.
            Log.e("[MirotroSDK]", "MessageToJson: " + e.getMessage());
        }

        return object.toString();
    }

    public static boolean isWeixinAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();// Get packagemanager
        // Flag 0 requests basic package info only; the loop compares each package name exactly
        // against one hard-coded name and returns at the first match.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// Get all packages of mobile
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}
