/*
 * Robolectric tests of MirotroUser.Init, checked through the game callback and the fake Dart
 * module. Most tests go through the fixture's init, which primes Flutter's reply to the init call
 * with a backend profile and then drains the Dart queue. The tests then read the "Init code json"
 * strings that the callback recorded. The codes seen are 0 for success or already initialised, -1
 * for a refusal before any Dart call, 1 while an init is still in progress, 6 for an unreadable
 * profile and 7 for a backend error code.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mirotro.sdk.android.DartModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MirotroUserInitTest extends UserCentreFixture {

    @Test
    public void initSendsConfigAndReportsEachChannel() throws Exception {
        init(PROFILE);

        // The init call hands the config to Flutter as one JSON string, and its info object
        // carries the host's package name.
        JSONObject sent = new JSONObject((String) dart.last("user_nativeCallFlutterMethodInit").arguments);
        assertEquals("app1", sent.getString("mirotroAppId"));
        // config() sets no base URL, so this value is one the SDK supplies itself.
        assertEquals("https://gold.xyplay.cn", sent.getString("baseUrl"));
        assertEquals(activity.getPackageName(), sent.getJSONObject("info").getString("packageName"));

        assertEquals(1, events.size());
        assertTrue(last().startsWith("Init 0 "));
        // substring(7) drops the seven-character "Init 0 " prefix and leaves the JSON body.
        JSONObject channels = new JSONObject(last().substring(7)).getJSONObject("data");
        // PROFILE turns on three login channels, and backend keys such as LoginApple come back
        // under names such as LOGIN_APPLE. The float ball, bubble and Google pay entries are not
        // reported as channels.
        assertEquals(3, channels.length());
        for (String name : new String[]{"LOGIN_APPLE", "LOGIN_GOOGLE", "LOGIN_FACEBOOK"}) {
            assertEquals(0, channels.getJSONObject(name).getInt("status"));
            // Each channel is also announced to Flutter by its own channel-init call, with the
            // channel name as the argument.
            assertEquals(name, dart.calls.stream().filter(c -> c.method.equals("user_nativeCallFlutterMethodChannelInit")
                    && c.arguments.equals(name)).findFirst().get().arguments);
        }

        // After a successful init, a second Init does no work and answers 0 with a fixed message.
        MirotroUser.Init(activity, config("app1"), callback);
        assertEquals("Init 0 {\"message\":\"已经初始化！\"}", last());
    }

    @Test
    public void missingActivityOrAppIdIsRefused() {
        MirotroUser.Init(null, config("app1"), callback);
        assertEquals("Init -1 {\"message\":\"Activity is null!\"}", last());
        MirotroUser.Init(activity, config(""), callback);
        assertEquals("Init -1 {\"message\":\"config or mirotro appId is null!\"}", last());
        // Both refusals happen before any call reaches Dart.
        assertEquals(0, dart.calls.size());
    }

    @Test
    public void serverErrorGivesSevenAndInitCanRunAgain() throws Exception {
        // A nonzero backend code such as 42 turns into code 7, with serverCode set to that code
        // and the backend msg copied into message.
        init("{\"code\":42,\"msg\":\"app unknown\"}");
        JSONObject error = new JSONObject(last().substring(7));
        assertTrue(last().startsWith("Init 7 "));
        assertEquals(42, error.getInt("serverCode"));
        assertEquals("app unknown", error.getString("message"));

        // After a failed init the SDK accepts Init again, unlike after a success.
        init(PROFILE);
        assertTrue(last().startsWith("Init 0 "));
    }

    @Test
    public void badJsonGivesSix() {
        init("not json");
        assertTrue(last().startsWith("Init 6 "));
    }

    @Test
    public void fixedAnswersUseTheMessageKey() throws Exception {
        init("not json");
        assertEquals("json error!", new JSONObject(last().substring(7)).getString("message"));
        init("{\"code\":0,\"data\":{}}");
        // A profile whose data object is empty still counts as success.
        assertEquals("Init 0 ", last().substring(0, 7));
        assertEquals("success!", new JSONObject(last().substring(7)).getString("message"));
    }

    @Test
    public void destroyingTheGameActivityEndsTheSdk() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // The fixture's activity is swapped for one this test controls, so that it can later
        // destroy the activity the SDK was initialised with.
        activity = game.get();
        MirotroUser.Init(activity, config(""), callback);
        init(PROFILE);
        assertNull(dart.last("user_nativeCallFlutterMethodSDKEnd"));
        game.destroy();
        DartModule.idle();
        // Destroying that activity produces exactly one SDK-end call, once the Dart queue has
        // drained.
        assertEquals(1, dart.calls.stream().filter(c -> c.method.equals("user_nativeCallFlutterMethodSDKEnd")).count());
    }

    @Test
    public void initWhileRunningGivesOne() {
        // No init reply is primed here and the queue is not drained, so the first Init stays in
        // progress and nothing has reached the callback yet.
        MirotroUser.Init(activity, config("app1"), callback);
        assertEquals(0, events.size());
        MirotroUser.Init(activity, config("app1"), callback);
        assertEquals("Init 1 {\"message\":\"SDK 初始化中\"}", last());
    }

    @Test
    public void absentChannelFailsAndInitStillCompletes() throws Exception {
        // The Huawei entry cannot be started as a channel in this setup, so it gets status 2.
        // Apple still gets 0, and the init as a whole still answers.
        init("{\"code\":0,\"data\":{\"LoginHuawei\":{\"status\":true,\"clientId\":\"h\"},"
                + "\"LoginApple\":{\"status\":true,\"clientId\":\"a\"}}}");
        JSONObject channels = new JSONObject(last().substring(7)).getJSONObject("data");
        assertEquals(2, channels.getJSONObject("LOGIN_HUAWEI_GAME").getInt("status"));
        assertEquals(0, channels.getJSONObject("LOGIN_APPLE").getInt("status"));
    }
}
