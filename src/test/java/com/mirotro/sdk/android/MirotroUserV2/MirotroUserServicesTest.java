/*
 * Robolectric tests of the services Flutter reaches through notices after init. They cover
 * statistics passed to the game's callback and agreement URLs taken from the profile. They also
 * cover key-value storage in shared preferences, URLs opened in the SDK web screen or outside it,
 * the timeout, close and user-info notices, and lifecycle calls forwarded to every login channel.
 * Each test starts from the fixture's reset, and most run init(PROFILE) first.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mirotro.sdk.android.MirotroWebActivity;
import com.mirotro.sdk.android.R;
import com.mirotro.sdk.android.SdkReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MirotroUserServicesTest extends UserCentreFixture {

    @Test
    public void statisticsReachTheGame() {
        init(PROFILE);
        List<String> seen = new ArrayList<>();
        MirotroUser.SetStatisticsCallback((type, view, event) -> seen.add(type + "/" + view + "/" + event));
        dart.send("user_notificationNativeStatistics", "{\"eventType\":\"click\",\"view\":\"login\",\"event\":\"apple\"}");
        // An event that lacks view and event is dropped rather than passed on with blanks.
        dart.send("user_notificationNativeStatistics", "{\"eventType\":\"click\"}");
        assertEquals(List.of("click/login/apple"), seen);
    }

    @Test
    public void agreementsAreCustomOnlyWhenTheProfileTurnsThemOn() {
        init(PROFILE);
        // PROFILE has no CustomProtocol entry, so both getters return the SDK's own pages.
        assertEquals("https://portal.sdk.example/web/Protocols.html", MirotroUser.GetUserAgreement());
        assertEquals("https://portal.sdk.example/web/Privacy.html", MirotroUser.GetPrivacyAgreement());

        // A reset is needed because Init after a success does not load the profile again.
        SdkReset.all();
        // With CustomProtocol's status true, agreementUrl becomes the user agreement and privacy
        // becomes the privacy agreement.
        init("{\"code\":0,\"data\":{\"CustomProtocol\":{\"status\":true,"
                + "\"privacy\":\"https://game.example/privacy\",\"agreementUrl\":\"https://game.example/terms\"}}}");
        assertEquals("https://game.example/terms", MirotroUser.GetUserAgreement());
        assertEquals("https://game.example/privacy", MirotroUser.GetPrivacyAgreement());
        assertEquals("2.11.3", MirotroUser.GetVersion());
    }

    @Test
    public void flutterStoresDataInTheSdkPreferences() {
        init(PROFILE);
        // Storage requests are JSON with method set, get or remove; set and remove answer
        // "success".
        assertEquals("success", dart.send("user_notificationNativeDataStorage", "{\"method\":\"set\",\"key\":\"k\",\"value\":\"v\"}"));
        assertEquals("v", dart.send("user_notificationNativeDataStorage", "{\"method\":\"get\",\"key\":\"k\"}"));
        // The value lands in the preferences file com.mirotro.sdk.flutter.engine, where native
        // code can read it directly.
        assertEquals("v", activity.getSharedPreferences("com.mirotro.sdk.flutter.engine", Activity.MODE_PRIVATE).getString("k", null));
        assertEquals("success", dart.send("user_notificationNativeDataStorage", "{\"method\":\"remove\",\"key\":\"k\"}"));
        // A get for a missing key answers an empty string.
        assertEquals("", dart.send("user_notificationNativeDataStorage", "{\"method\":\"get\",\"key\":\"k\"}"));
    }

    @Test
    public void urlsOpenInTheWebScreenOrOutside() {
        init(PROFILE);
        dart.send("user_notificationNativeOpenUrl", "https://help.example/faq");
        Intent web = nextStarted();
        MirotroWebActivity screen = Robolectric.buildActivity(MirotroWebActivity.class, web).setup().get();
        WebView view = screen.findViewById(R.id.webView);
        assertEquals("https://help.example/faq", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The web screen's back button finishes it.
        screen.findViewById(R.id.backbutton).performClick();
        assertTrue(screen.isFinishing());

        // The outside variant hands the URL to an ACTION_VIEW intent instead of the SDK's web
        // screen.
        dart.send("user_notificationNativeOpenUrlWithOther", "https://shop.example/");
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://shop.example/", outside.getDataString());
    }

    @Test
    public void timeOutCloseAndUserInfoUpdateComeFromFlutter() {
        login();
        dart.send("user_notificationNativeGameTimeOut", "{\"left\":0}");
        // The timeout JSON reaches the game unchanged, with code 0.
        assertEquals("TimeOut 0 {\"left\":0}", last());

        // Logging out first makes Login start a new screen instead of answering at once.
        dart.send("user_notificationNativeLogout", "");
        MirotroUser.Login();
        MirotroUserActivity again = Robolectric.buildActivity(MirotroUserActivity.class, nextStarted()).setup().get();
        // The close notice finishes the open login screen.
        dart.send("user_notificationNativeClose", "");
        assertTrue(again.isFinishing());

        dart.send("user_notificationNativeLoginSuccess", LOGIN);
        // The update notice replaces the stored uuid and uid with the new values.
        dart.send("user_notificationNativeUpdateUserInfo", "{\"uuid\":\"uu2\",\"uuidToken\":\"ut2\",\"uid\":\"u2\",\"uidToken\":\"t2\"}");
        assertEquals("uu2", MirotroUserLogic.GetUserInfo().getUuid());
        assertEquals("u2", MirotroUserLogic.GetUserInfo().getUid());
    }

    @Test
    public void lifecycleForwardsReachEveryChannel() {
        init(PROFILE);
        ShadowLog.clear();
        Intent intent = new Intent();
        // Each forwarder is called once, and every channel should log "<channel> <event>". For
        // onActivityResult the logged line includes the request code, here 5.
        MirotroUser.onCreate(activity);
        MirotroUser.onStart(activity);
        MirotroUser.onRestart(activity);
        MirotroUser.onResume(activity);
        MirotroUser.onPause(activity);
        MirotroUser.onStop(activity);
        MirotroUser.onNewIntent(intent);
        MirotroUser.onActivityResult(activity, 5, Activity.RESULT_OK, intent);
        MirotroUser.onDestroy(activity);
        for (String channel : new String[]{"LOGIN_APPLE", "LOGIN_GOOGLE", "LOGIN_FACEBOOK"}) {
            for (String event : new String[]{"onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop",
                    "onNewIntent", "onActivityResult 5", "onDestroy"}) {
                String line = channel + " " + event;
                // Passing the expected line as the message makes a failure name the missing
                // channel and event.
                assertTrue(line, ShadowLog.getLogsForTag("[mirotro]").stream().anyMatch(l -> l.msg.equals(line)));
            }
        }
    }
}
