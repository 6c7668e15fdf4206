/*
 * Base class for the user-centre tests. Before each test it resets the SDK's statics, builds a
 * fresh host activity and takes fake Dart modules, with the user-info request already answered by
 * USER_INFO. Helpers then run Init against a chosen profile reply, or a full login, and the
 * callback records each answer as a "Kind code json" string in events for last() to read. init()
 * must come before login-related helpers, because Login is refused until init has succeeded.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mirotro.sdk.android.DartModule;
import com.mirotro.sdk.android.SdkReset;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the game's side of the user centre (activity, config, callback) and the Dart
 * module's side (DartModule), with the backend's answers of a full profile.
 */
public abstract class UserCentreFixture {
    /**
     * Backend keys such as LoginApple are mapped by the SDK to channel names such as LOGIN_APPLE.
     * The Bubble ext value is itself a JSON string.
     */
    public static final String PROFILE = "{\"code\":0,\"msg\":\"ok\",\"data\":{"
            + "\"LoginApple\":{\"status\":true,\"clientId\":\"com.example.apple\"},"
            + "\"LoginGoogle\":{\"status\":true,\"clientId\":\"google-client\"},"
            + "\"LoginFacebook\":{\"status\":true},"
            + "\"FloatBallV3\":{\"status\":true},"
            + "\"Bubble\":{\"status\":true,\"ext\":\"{\\\"mirotro\\\":{\\\"content\\\":\\\"New event\\\",\\\"link\\\":\\\"https://news.example/e\\\"}}\"},"
            + "\"PayGoogle\":{\"status\":true}}}";
    /**
     * The login notice Flutter sends; its token t1 matches uidToken in USER_INFO.
     */
    public static final String LOGIN = "{\"code\":0,\"msg\":\"\",\"data\":{\"token\":\"t1\",\"uid\":\"u1\",\"phone\":\"\",\"areaCode\":\"\"}}";
    public static final String USER_INFO = "{\"uuid\":\"uu1\",\"uuidToken\":\"ut1\",\"uid\":\"u1\",\"uidToken\":\"t1\"}";

    public final List<String> events = new ArrayList<>();
    public Activity activity;
    public DartModule dart;
    public DartModule xinyoushe;
    /**
     * Lets a test answer a guest login from inside the callback itself.
     */
    public Runnable onGuestLogin;

    public final MirotroUserCallback callback = new MirotroUserCallback() {
        public void InitCallback(int code, String json) { events.add("Init " + code + " " + json); }
        public void LoginCallback(int code, String json) { events.add("Login " + code + " " + json); }
        public void LogoutCallback(int code, String json) { events.add("Logout " + code + " " + json); }
        public void GameTimeOut(int code, String json) { events.add("TimeOut " + code + " " + json); }
        public void GuestLogin() {
            events.add("GuestLogin");
            if (onGuestLogin != null) {
                onGuestLogin.run();
            }
        }
    };

    @Before
    public void startGame() {
        // Statics outlive each test's application, so they are reset before anything else is
        // built.
        SdkReset.all();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Primed for every test, because a login success makes the SDK read user info through this
        // call.
        dart = DartModule.sdk().reply("user_nativeCallFlutterMethodGetUserInfo", USER_INFO);
        xinyoushe = DartModule.xinyoushe();
    }

    public MirotroUserConfig config(String appId) {
        MirotroUserConfig config = new MirotroUserConfig();
        config.MirotroAppId = appId;
        config.ShowLog = true;
        return config;
    }

    public void init(String profile) {
        // The reply must be primed before Init, which sends the call. Draining the queue means the
        // callback has fired by the time init() returns.
        dart.reply("user_nativeCallFlutterMethodInit", profile);
        MirotroUser.Init(activity, config("app1"), callback);
        DartModule.idle();
    }

    /** Init, Login through the login screen, and Flutter's login notice. */
    public MirotroUserActivity login() {
        init(PROFILE);
        dart.reply("user_nativeCallFlutterMethodPrepareLoginView", "success");
        MirotroUser.Login();
        // The screen is built from the intent Login started. setup() runs its lifecycle, which
        // asks Flutter for the login view.
        MirotroUserActivity screen = Robolectric.buildActivity(MirotroUserActivity.class, nextStarted()).setup().get();
        DartModule.idle();
        dart.send("user_notificationNativeLoginSuccess", LOGIN);
        return screen;
    }

    public static Intent nextStarted() {
        // Pops the oldest started intent not yet taken, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public String last() {
        // Throws when no event has been recorded yet.
        return events.get(events.size() - 1);
    }

    /**
     * Depth-first search that checks the root, then its children in order, and returns the first
     * match or null. A view with no description is compared as the text "null".
     */
    public static View findByDescription(View root, String description) {
        if (description.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByDescription(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
