/*
 * Robolectric tests for MirotroPush on a running engine with a fake Dart SDK module that sends
 * push_notificationNativeMessagePushed to the platform side. A type 2 message passes its payload
 * to the listener given to Init. An object payload arrives as its JSON text and a string payload
 * arrives as that string. Messages sent before Init are not delivered later, and other types,
 * invalid JSON and messages without a type are dropped.
 */
package com.mirotro.sdk.android.MirotroPush;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.mirotro.sdk.android.DartModule;
import com.mirotro.sdk.android.MirotroLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MirotroPushTest {
    private static final String PUSHED = "push_notificationNativeMessagePushed";
    private final List<String> received = new ArrayList<>();
    private DartModule dart;

    @Before
    public void startEngine() {
        dart = DartModule.sdk();
        MirotroLogic.getInstance().setMirotroActivity(Robolectric.buildActivity(Activity.class).setup().get());
        MirotroLogic.getInstance().InitFlutterEngine();
        MirotroLogic.getInstance().InitFlutterChannel();
    }

    @Test
    public void typeTwoMessageReachesTheListenerAfterInit() {
        // Sent before Init, this message has no listener and is not queued, since only the two
        // later sends arrive.
        dart.send(PUSHED, "{\"type\":2,\"payload\":{\"title\":\"hi\"}}");
        assertEquals(0, received.size());

        MirotroPush.Init(received::add, new MirotroPushConfig());
        dart.send(PUSHED, "{\"type\":2,\"payload\":{\"title\":\"hi\"}}");
        // A string payload is passed on as the bare string, not re-encoded as JSON.
        dart.send(PUSHED, "{\"type\":2,\"payload\":\"plain\"}");

        assertEquals(2, received.size());
        assertEquals("{\"title\":\"hi\"}", received.get(0));
        assertEquals("plain", received.get(1));
    }

    @Test
    public void otherTypesAndBadJsonAreDropped() {
        MirotroPush.Init(received::add, new MirotroPushConfig());
        dart.send(PUSHED, "{\"type\":1,\"payload\":\"x\"}");
        dart.send(PUSHED, "not json");
        // Each of these is dropped: type 1, text that is not JSON, and JSON missing the type
        // field.
        dart.send(PUSHED, "{\"payload\":\"no type\"}");
        assertEquals(0, received.size());
    }
}
