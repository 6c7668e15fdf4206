/*
 * Adapts a store pay channel, found by class name at run time, to MirotroPayProxy. The constructor
 * resolves and instantiates the channel. Init hands it the app id and a callback that forwards
 * each channel event to the MirotroPayListener under this factory's name. GetProductList, Buy and
 * Consume pass straight through. If the class could not be loaded, mChannel stays null and only
 * Init reports this.
 */
package com.mirotro.sdk.android.MirotroPayV2.channel;

import android.app.Activity;

import com.mirotro.sdk.android.MirotroLog;
import com.mirotro.sdk.android.MirotroLogic;
import com.mirotro.sdk.pay.base.MirotroPayChannelCallback;
import com.mirotro.sdk.pay.base.MirotroPayChannelProxy;

/**
 * 通过反射加载支付渠道：className "MirotroPayGoogle" 对应 com.mirotro.sdk.pay.google.MirotroPayGoogle。
 * 渠道的回调以 name（CHANNEL_GOOGLE ...）和渠道的 JSON 转给 listener；渠道不存在时 Init 以 -1 失败。
 */
public class MirotroPayFactory implements MirotroPayProxy {
    private static final String PREFIX = "MirotroPay";

    private final String mName;
    /**
     * Null when the channel class could not be loaded or is not a MirotroPayChannelProxy.
     */
    private MirotroPayChannelProxy mChannel;

    /**
     * @param name      渠道名，回调时使用
     * @param shortName 渠道简称（未使用）
     */
    public MirotroPayFactory(String className, String name, String shortName) {
        mName = name;
        // The package segment is the class name minus the prefix, lower-cased. A name without the
        // prefix gives an empty segment; for example, "Other" looks up com.mirotro.sdk.pay..Other.
        String pkg = className.startsWith(PREFIX) ? className.substring(PREFIX.length()).toLowerCase() : "";
        try {
            // Needs a no-argument constructor. A missing class or constructor, or a class of the
            // wrong type, is caught and logged.
            mChannel = (MirotroPayChannelProxy) Class.forName("com.mirotro.sdk.pay." + pkg + "." + className)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            MirotroLog.logE("支付渠道不存在 : " + className);
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void Init(Activity activity, MirotroPayConfig config, MirotroPayListener listener) {
        if (mChannel == null) {
            // Fails through the listener rather than by throwing, passing code -1 and the result
            // JSON built by messageToJson.
            listener.initCallback(mName, -1, MirotroPayChannelProxy.messageToJson(-1, "支付渠道不存在", ""));
            return;
        }
        // The app id is read from MirotroLogic when Init runs, so it must be set by then.
        mChannel.Init(activity, MirotroLogic.getInstance().MirotroAppId, new MirotroPayChannelCallback() {
            @Override
            public void InitCallback(int code, String message, String json) {
                // Each forward drops the channel's message and passes its JSON under this
                // factory's name.
                listener.initCallback(mName, code, json);
            }

            @Override
            public void GetProductListCallback(int code, String message, String json) {
                listener.getProductListCallback(mName, code, json);
            }

            @Override
            public void BuyCallback(int code, String message, String json) {
                listener.buyCallback(mName, code, json);
            }

            @Override
            public void ConsumeCallback(int code, String message, String json) {
                listener.consumeCallback(mName, code, json);
            }
        });
    }

    @Override
    public void GetProductList(String productListStr) {
        // GetProductList, Buy and Consume call the channel directly, so they require a channel
        // that loaded.
        mChannel.GetProductList(productListStr);
    }

    @Override
    public void Buy(Activity activity, String param) {
        mChannel.Buy(activity, param);
    }

    @Override
    public void Consume(String json) {
        mChannel.Consume(json);
    }
}
