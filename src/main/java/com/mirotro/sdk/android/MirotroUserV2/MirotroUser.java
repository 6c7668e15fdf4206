/*
 * Static entry point for the user centre. Almost every method passes its arguments unchanged to
 * the matching static method of MirotroUserLogic, which holds the state. Init also logs a banner
 * and the SDK version before it forwards. The lifecycle methods and onNewIntent pass the host
 * activity's own callbacks through to the same logic class.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/*
    用户中心
 */
public class MirotroUser {

    /*
            登录渠道
     */
    public static final String CHANNEL_ALI_PHONE = "LOGIN_ALI_PHONE";
    /**
     * These login channel values start with "LOGIN_", so they never match the "CHANNEL_" keys used
     * for pay channels in MirotroPayProfile.
     */
    public static final String CHANNEL_APPLE = "LOGIN_APPLE";
    public static final String CHANNEL_GOOGLE = "LOGIN_GOOGLE";
    public static final String CHANNEL_FACEBOOK = "LOGIN_FACEBOOK";
    public static final String CHANNEL_HUAWEI_GAME = "LOGIN_HUAWEI_GAME";


    // 初始化
    public static void Init(Activity activity, MirotroUserConfig config,  MirotroUserCallback callback) {

        // The banner is logged at debug level. The version line below uses Log.e, so it still
        // shows when logcat filters out debug output.
        Log.d("[Mirotro]", "----------------------------------------------------------------------------------");
        Log.d("[Mirotro]", ",--.   ,--. ,--.                                      ,---.   ,------.   ,--. ,--. ");
        Log.d("[Mirotro]", " \\  `.'  /  `--' ,--,--,  ,--. ,--. ,--.,--.  ,---.  '   .-'  |  .-.  \\  |  .'   / ");
        Log.d("[Mirotro]", "  .'    \\   ,--. |      \\  \\  '  /  |  ||  | | .-. : `.  `-.  |  |  \\  : |  .   '  ");
        Log.d("[Mirotro]", " /  .'.  \\  |  | |  ||  |   \\   '   '  ''  ' \\   --. .-'    | |  '--'  / |  |\\   \\ ");
        Log.d("[Mirotro]", "'--'   '--' `--' `--''--' .-'  /     `----'   `----' `-----'  `-------'  `--' '--' ");
        Log.d("[Mirotro]", "                          `---'                                                    ");
        Log.d("[Mirotro]", "----------------------------------------------------------------------------------");

        Log.e("[Mirotro]", "当前版本 : [" + GetVersion() + "]");

        // All setup happens in MirotroUserLogic. The activity, config and callback are passed on
        // unchanged.
        MirotroUserLogic.Init(activity,config,callback);
    }

    // 登录
    public static void Login(){
        MirotroUserLogic.Login();
    }

    // 登出
    public static void Logout() {
        MirotroUserLogic.Logout();
    }

    // 绑定第三方账号
    public static void BindAccount() {
        MirotroUserLogic.BindAccount();
    }

    public static void OnGuestLogin(String guestId) {
        // The guest id is passed through as given, with no checks here.
        MirotroUserLogic.OnGuestLogin(guestId);
    }

    public static void SetStatisticsCallback(MirotroUserStatisticsCallback callback){
        MirotroUserLogic.SetStatisticsCallback(callback);
    }

    // 获取用户协议
    public static String GetUserAgreement() {
        return MirotroUserLogic.GetUserAgreement();
    }

    // 获取当前账号登录的渠道
    public static String GetCurrentLoginChannel(){
        return MirotroUserLogic.GetCurrentLoginChannel();
    }

    // 获取隐私协议
    public static String GetPrivacyAgreement(){
        return MirotroUserLogic.GetPrivacyAgreement();
    }

    // 获取版本
    public static String GetVersion(){
        // MirotroUserConfig also reads this value and sends it as "sdkVersion" in its device info.
        return MirotroUserLogic.GetVersion();
    }





    public static void onCreate(Activity activity) {
        // Each lifecycle hook forwards the activity it is given, so the logic class sees the
        // host's callbacks in the order Android delivers them.
        MirotroUserLogic.onCreate(activity);
    }

    public static void onStart(Activity activity) {
        MirotroUserLogic.onStart(activity);
    }

    public static void onRestart(Activity activity) {
        MirotroUserLogic.onRestart(activity);
    }

    public static void onPause(Activity activity) {
        MirotroUserLogic.onPause(activity);
    }

    public static void onResume(Activity activity) {
        MirotroUserLogic.onResume(activity);
    }

    public static void onStop(Activity activity) {
        MirotroUserLogic.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        MirotroUserLogic.onDestroy(activity);
    }

    public static void onNewIntent(Intent intent) {
        MirotroUserLogic.onNewIntent(intent);
    }

    /**
     * Needed so login results sent back through the host activity reach MirotroUserLogic.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        MirotroUserLogic.onActivityResult(activity, requestCode, resultCode, data);
    }

}
