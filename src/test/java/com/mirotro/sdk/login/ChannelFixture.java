/*
 * Base class for tests of a single login channel: it builds a MirotroLoginFactory from a config
 * and runs its Init at once against a fresh host activity. The init result is therefore the first
 * recorded event, and later login, logout and user-info answers follow in order.
 */
package com.mirotro.sdk.login;

import android.app.Activity;

import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginConfig;
import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginFactory;
import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginListener;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: runs a login channel through MirotroLoginFactory, as the user centre does, and
 * records what reaches the listener as "kind code json".
 */
public abstract class ChannelFixture {
    public final List<String> events = new ArrayList<>();
    public Activity activity;

    public final MirotroLoginListener listener = new MirotroLoginListener() {
        public void initCallback(String channel, int code, String message) { events.add("init " + code + " " + message); }
        public void loginCallback(String channel, int code, String message) { events.add("login " + code + " " + message); }
        // Refresh-token and switch-channel answers are not recorded.
        public void refreshTokenCallback(String channel, int code, String message) { }
        public void logoutCallback(String channel, int code, String message) { events.add("logout " + code + " " + message); }
        public void getUserInfoCallback(String channel, int code, String message) { events.add("info " + code + " " + message); }
        public void switchChannelCallback(String channel, int code, String message) { }
    };

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The class name also serves as the channel name and as all three factory arguments. appKey
     * and extension1 carry the channel's own settings; for Apple these are the client id and the
     * redirect URI.
     */
    public MirotroLoginFactory channel(String className, String appKey, String extension1) {
        MirotroLoginConfig config = new MirotroLoginConfig();
        config.ChannelName = className;
        config.className = className;
        config.AppKey = appKey;
        config.Extension1 = extension1;
        MirotroLoginFactory factory = new MirotroLoginFactory(className, className, className);
        factory.Init(activity, config, listener);
        return factory;
    }

    public String last() {
        // Throws when no event has been recorded.
        return events.get(events.size() - 1);
    }
}
