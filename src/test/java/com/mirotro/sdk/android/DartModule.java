package com.mirotro.sdk.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Test helper: plays the SDK's Dart module on the Flutter stand-in. It records the calls it gets,
 * answers those it has a reply for (else notImplemented) and sends calls to the platform side.
 */
public class DartModule {
    public final List<MethodCall> calls = new ArrayList<>();
    public final Map<String, Function<Object, Object>> replies = new HashMap<>();
    private MethodChannel channel;

    public static DartModule register(String entrypoint, String channelName) {
        DartModule module = new DartModule();
        DartExecutor.registerDartProgram(entrypoint, messenger -> {
            module.channel = new MethodChannel(messenger, channelName);
            module.channel.setMethodCallHandler((call, result) -> {
                module.calls.add(call);
                Function<Object, Object> reply = module.replies.get(call.method);
                if (reply == null) {
                    result.notImplemented();
                } else {
                    result.success(reply.apply(call.arguments));
                }
            });
        });
        return module;
    }

    public static DartModule sdk() {
        return register("runMirotroSDK", "com.mirotro.sdk.channel");
    }

    public static DartModule xinyoushe() {
        return register("runXinyoushe", "com.xinyoushe.sdk.channel");
    }

    public DartModule reply(String method, Object value) {
        replies.put(method, arguments -> value);
        return this;
    }

    /** Calls the platform side and gives back what it answered with success (null if nothing). */
    public Object send(String method, Object arguments) {
        Object[] answer = new Object[1];
        channel.invokeMethod(method, arguments, new MethodChannel.Result() {
            public void success(Object o) { answer[0] = o; }
            public void error(String code, String message, Object details) { }
            public void notImplemented() { }
        });
        idle();
        return answer[0];
    }

    public MethodCall last(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).method.equals(method)) {
                return calls.get(i);
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work from other threads posts to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
