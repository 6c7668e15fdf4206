/*
 * Dispatches Flutter method-channel calls named "push_<method>" and passes pushed messages to the
 * listener that Init stores in a static field. Incoming JSON is wrapped in a MirotroPushMessage.
 * Only type 2 messages reach the listener. Until Init sets a listener, messages are parsed and
 * then dropped.
 */
package com.mirotro.sdk.android.MirotroPush;

import android.util.Log;

import com.mirotro.sdk.android.MirotroLogic;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MirotroPushLogic {


    public static final String TAG = "[mirotroPush]";
    private static MirotroPushListener mListener;


    public static void HandleFlutterNotification(MethodCall call, MethodChannel.Result result) {
        // For example, "push_notificationNativeMessagePushed" splits into "push" and
        // "notificationNativeMessagePushed". Only the first two parts are read, so "push_a_b"
        // dispatches as "a".
        String[] args = call.method.split("_");
        if (args.length < 2)
            return;

        String flag = args[0];
        String method = args[1];

        if (!flag.equals("push"))
            return;

        // The arguments are taken as a String and must be the message JSON.
        String jsonData = call.arguments();

        switch (method) {
            case "notificationNativeMessagePushed":
                onReceiveMessage(jsonData);
                break;

            default:
                Log.e(TAG, "InitFlutterChannel: method " + method + " not found!");

        }

    }


    protected static void Init(MirotroPushListener listener, MirotroPushConfig config) {
        // A later Init replaces the earlier listener.
        mListener = listener;
    }

    private static void onReceiveMessage(String json) {
        MirotroPushMessage message = new MirotroPushMessage(json);
        // Messages of any other type are parsed but go nowhere.
        if (message.type == 2) {
            if (mListener != null) {
                mListener.onPushedMessage(message.payloadString);
            }
        }
    }


    private static void callFlutter(String method, Object arg, MethodChannel.Result result){
        MirotroLogic mirotro = MirotroLogic.getInstance();
        // invokeMethod is posted to the UI thread of MirotroLogic's activity, so that activity
        // must be set before this runs.
        mirotro.getActivity().runOnUiThread(() -> mirotro.GetFlutterChannel().invokeMethod(method,arg,result));
    }


}
