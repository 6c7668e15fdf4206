/*
 * Robolectric tests of login, logout, bind and guest login. Login asks Flutter to prepare the
 * login view and then starts MirotroUserActivity. The player counts as logged in only once Flutter
 * sends the login-success notice, after which the SDK reads user info through the reply the
 * fixture primed. Channel logins run the other way: Flutter names a channel, the native channel
 * screen runs, and the result goes back to Flutter. It goes back as a channel-login result or as a
 * bind-login result, depending on which notice started it. Two helpers drive the Apple web screen
 * and the Google screen to a successful answer through Robolectric shadows.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mirotro.sdk.android.DartModule;
import com.mirotro.sdk.login.apple.MirotroLoginAppleActivity;
import com.mirotro.sdk.login.google.MirotroLoginGoogleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MirotroUserLoginTest extends UserCentreFixture {

    /** Runs the Apple channel's sign-in screen to a successful answer on the redirect page. */
    private void appleSignIn() throws Exception {
        // nextStarted() pops the intent the channel launched, so a channel login must have been
        // requested before this runs.
        MirotroLoginAppleActivity screen = Robolectric.buildActivity(MirotroLoginAppleActivity.class, nextStarted()).setup().get();
        WebView web = screen.findViewById(com.mirotro.sdk.login.apple.R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The regex swaps the whole URL for its state parameter; for example
        // "...?client_id=x&state=abc&nonce=n" gives "abc". The answer below must echo this value.
        String state = url.replaceAll(".*[?&]state=([^&]*).*", "$1");
        // The page is marked as started on the redirect page, because the bridge ignores answers
        // from any other host (see MirotroLoginAppleTest).
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://account-host.example/service_user/api/v3/appleWebCallback", null);
        Object bridge = shadowOf(web).getJavascriptInterface("mirotro");
        // The bridge is only reachable as an Object, so loginSuccess is found and called by
        // reflection. setAccessible lets invoke run even if the bridge class is not public.
        Method loginSuccess = bridge.getClass().getMethod("loginSuccess", String.class);
        loginSuccess.setAccessible(true);
        loginSuccess.invoke(bridge, "state=" + state + "&id_token=apple-token");
        // Draining the queue lets the channel result reach Flutter before the caller checks it.
        DartModule.idle();
    }

    @Test
    public void loginOpensTheScreenAndFlutterSuccessClosesItWithTheUser() throws Exception {
        MirotroUserActivity screen = login();

        assertNotNull(dart.last("user_nativeCallFlutterMethodDoLoginView"));
        // Flutter's success notice is what closes the login screen.
        assertTrue(screen.isFinishing());
        assertTrue(last().startsWith("Login 0 "));
        // substring(8) drops the "Login 0 " prefix.
        JSONObject user = new JSONObject(last().substring(8));
        assertEquals("u1", user.getJSONObject("data").getString("uid"));
        assertTrue(user.has("channelInfo"));
        // The uuid comes from the GetUserInfo reply primed by the fixture, not from the login
        // notice.
        assertEquals("uu1", MirotroUserLogic.GetUserInfo().getUuid());
        // Token t1 from LOGIN must not appear in the model's log lines.
        assertTrue(ShadowLog.getLogsForTag("[MirotroUserModel]").stream().noneMatch(l -> l.msg.contains("t1")));

        int before = events.size();
        // Login while already logged in answers at once with the same success and starts no new
        // screen.
        MirotroUser.Login();
        assertEquals(before + 1, events.size());
        assertTrue(last().startsWith("Login 0 "));
        assertNull(nextStarted());
    }

    @Test
    public void loginNeedsInitAndTheSuccessReply() {
        MirotroUser.Init(activity, config(""), callback);
        MirotroUser.Login();
        assertEquals("Login -1 {\"message\":\"SDK 未初始化或者初始化错误\"}", last());

        init(PROFILE);
        // Any prepare-login reply other than "success" gives code 1 with an empty body, and no
        // screen is started.
        dart.reply("user_nativeCallFlutterMethodPrepareLoginView", "busy");
        MirotroUser.Login();
        assertEquals("Login 1 ", last());
        assertNull(nextStarted());
    }

    @Test
    public void channelLoginRunsTheChannelAndIsRemembered() throws Exception {
        init(PROFILE);
        // Right after init(PROFILE), the current channel is LOGIN_GOOGLE.
        assertEquals("LOGIN_GOOGLE", MirotroUser.GetCurrentLoginChannel());

        // The notice answers Flutter with an empty string straight away; the sign-in screen runs
        // afterwards.
        assertEquals("", dart.send("user_notificationNativeChannelLogin", "LOGIN_APPLE"));
        appleSignIn();

        // The result nests three levels deep: channel plus content, content as a JSON string, and
        // content's data as another JSON string.
        JSONObject result = new JSONObject((String) dart.last("user_nativeCallFlutterMethodChannelLoginResult").arguments);
        assertEquals("LOGIN_APPLE", result.getString("channel"));
        JSONObject content = new JSONObject(result.getString("content"));
        assertEquals(0, content.getInt("code"));
        assertEquals("apple-token", new JSONObject(content.getString("data")).getString("idToken"));
        // A successful channel login changes the remembered channel.
        assertEquals("LOGIN_APPLE", MirotroUser.GetCurrentLoginChannel());

        ShadowLog.clear();
        // An unknown channel is only logged under [MirotroUserLogic]; nothing is sent back to
        // Flutter.
        dart.send("user_notificationNativeChannelLogin", "LOGIN_NOBODY");
        assertTrue(ShadowLog.getLogsForTag("[MirotroUserLogic]").get(0).msg.contains("登录渠道不存在"));
    }

    /** Runs the Google channel's sign-in screen to a successful answer for account g1. */
    private void googleSignIn() {
        dart.send("user_notificationNativeChannelLogin", "LOGIN_GOOGLE");
        MirotroLoginGoogleActivity screen = Robolectric.buildActivity(MirotroLoginGoogleActivity.class, nextStarted()).setup().get();
        // The Google screen starts a sign-in activity for a result. The test answers it with
        // RESULT_OK and the extras id and idToken.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("idToken", "gt"));
    }

    @Test
    public void googleChannelInfoTravelsWithTheLogin() throws Exception {
        init(PROFILE);
        googleSignIn();

        dart.send("user_notificationNativeLoginSuccess", LOGIN);
        // channelInfo is itself a JSON string inside the login body, and its data is a further
        // JSON string.
        JSONObject info = new JSONObject(new JSONObject(last().substring(8)).getString("channelInfo"));
        assertEquals("g1", new JSONObject(info.getString("data")).getString("userId"));
    }

    @Test
    public void logoutDropsTheGoogleChannelInfo() throws Exception {
        init(PROFILE);
        googleSignIn();
        dart.send("user_notificationNativeLoginSuccess", LOGIN);
        dart.send("user_notificationNativeLogout", "");

        // After the logout notice, the next login success carries an empty channelInfo.
        dart.send("user_notificationNativeLoginSuccess", LOGIN);
        assertEquals("", new JSONObject(last().substring(8)).getString("channelInfo"));
    }

    @Test
    public void logoutGoesThroughFlutterAndClearsTheUser() {
        login();
        MirotroUser.Logout();
        assertNotNull(dart.last("user_nativeCallFlutterMethodLogout"));
        // Logout only calls Flutter. The callback and the clearing of the user wait for Flutter's
        // logout notice.
        dart.send("user_notificationNativeLogout", "");
        assertEquals("Logout 0 {\"message\":\"success\"}", last());
        assertNull(MirotroUserLogic.GetUserInfo());

        dart.reply("user_nativeCallFlutterMethodPrepareLoginView", "success");
        MirotroUser.Login();
        // Once logged out, Login starts the login screen again instead of answering at once.
        assertEquals(MirotroUserActivity.class.getName(), nextStarted().getComponent().getClassName());

        ShadowLog.clear();
        // The channel-logout notice logs out the remembered channel, which is still Google at this
        // point.
        dart.send("user_notificationNativeLogoutChannel", "");
        assertTrue(ShadowLog.getLogsForTag("[mirotro]").stream().anyMatch(l -> l.msg.contains("渠道退出登录回调 ： channel = LOGIN_GOOGLE")));
    }

    @Test
    public void bindAccountOpensTheScreenWithoutLoginAndSendsTheBindResult() throws Exception {
        init(PROFILE);
        dart.reply("user_nativeCallFlutterMethodShowBindView", "");
        MirotroUser.BindAccount();
        // Before login, BindAccount sends nothing to Flutter.
        assertNull(dart.last("user_nativeCallFlutterMethodShowBindView"));

        login();
        MirotroUser.BindAccount();
        Robolectric.buildActivity(MirotroUserActivity.class, nextStarted()).setup();
        DartModule.idle();
        // The count stays at one after the bind screen is set up; that one call is the one the
        // login screen made.
        assertEquals(1, dart.calls.stream().filter(c -> c.method.equals("user_nativeCallFlutterMethodDoLoginView")).count());

        ShadowLog.clear();
        dart.send("user_notificationNativeBindLogin", "LOGIN_APPLE");
        appleSignIn();
        // A bind login first logs the Apple channel out, then sends its result as a bind-login
        // result and never as a channel-login result.
        assertTrue(ShadowLog.getLogsForTag("[mirotro]").stream().anyMatch(l -> l.msg.contains("渠道退出登录回调 ： channel = LOGIN_APPLE")));
        assertEquals("LOGIN_APPLE", new JSONObject((String) dart.last("user_nativeCallFlutterMethodBindLoginResult").arguments).getString("channel"));
        assertNull(dart.last("user_nativeCallFlutterMethodChannelLoginResult"));

        // Bind mode ends with the bind, so a plain channel login afterwards reports through
        // ChannelLoginResult again.
        dart.send("user_notificationNativeChannelLogin", "LOGIN_APPLE");
        appleSignIn();
        assertNotNull(dart.last("user_nativeCallFlutterMethodChannelLoginResult"));
    }

    @Test
    public void guestLoginAnswersFlutterOnce() {
        init(PROFILE);
        // The game answers twice, but only the first id goes back to Flutter as the notice's
        // return value.
        onGuestLogin = () -> {
            MirotroUser.OnGuestLogin("guest-7");
            MirotroUser.OnGuestLogin("guest-8");
        };
        assertEquals("guest-7", dart.send("user_notificationNativeYoukeLogin", ""));
        assertEquals("GuestLogin", last());
    }
}
