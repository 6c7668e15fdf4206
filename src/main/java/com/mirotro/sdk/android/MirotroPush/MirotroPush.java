package com.mirotro.sdk.android.MirotroPush;

/*
    推送
 */
public class MirotroPush {

    // 初始化：之后 Flutter 推送的消息（type 2）交给 listener
    public static void Init(MirotroPushListener listener, MirotroPushConfig config) {
        MirotroPushLogic.Init(listener, config);
    }
}
