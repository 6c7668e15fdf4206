/*
 * Tests the Google login channel in the same way as the Facebook one: Login on the fixture
 * activity, build the MirotroLoginGoogleActivity it started, and answer that screen's sign-in
 * request with RESULT_OK and a chosen intent. A reset before each test puts the static init status
 * back to -1, so one test's init does not leak into the next. The tests check the account fields
 * in the login event, GetUserInfo before and after Logout, the status codes for failed, missing
 * and successful init, and a sign-in answer that carries no account.
 */
package com.mirotro.sdk.login.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginFactory;
import com.mirotro.sdk.android.SdkReset;
import com.mirotro.sdk.login.ChannelFixture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MirotroLoginGoogleTest extends ChannelFixture {

    /**
     * Robolectric runs every test in one JVM, so static state left by an earlier test has to be
     * reset by hand.
     */
    @Before
    public void newProcess() {
        // The null target sets the static mInitStatus field on the class itself.
        SdkReset.set(null, MirotroLoginGoogle.class, "mInitStatus", -1);
    }

    private MirotroLoginGoogleActivity signIn(Intent answer) {
        // The second argument reaches the sign-in request as its serverClientId extra, as the
        // assertions below check.
        MirotroLoginFactory google = channel("MirotroLoginGoogle", "server-client", "");
        google.Login(activity);
        MirotroLoginGoogleActivity screen = Robolectric.buildActivity(MirotroLoginGoogleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The sign-in request must use request code 10099.
        assertEquals(10099, request.requestCode);
        assertEquals("server-client", request.intent.getStringExtra("serverClientId"));
        // Every answer is RESULT_OK; success and failure here differ only in which extras the
        // intent carries.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, answer);
        return screen;
    }

    @Test
    public void signInGivesTheAccountAndLogoutForgetsIt() throws Exception {
        MirotroLoginGoogleActivity screen = signIn(new Intent().putExtra("id", "g1").putExtra("idToken", "gt")
                .putExtra("email", "a@example.com").putExtra("displayName", "Ann"));
        assertEquals("init 0 初始化成功", events.get(0));
        assertTrue(screen.isFinishing());
        assertTrue(last().startsWith("login 0 "));
        // substring(8) skips "login 0 "; the "data" member holds a JSON string that needs its own
        // parse.
        JSONObject data = new JSONObject(new JSONObject(last().substring(8)).getString("data"));
        assertEquals("g1", data.getString("userId"));
        assertEquals("gt", data.getString("idToken"));
        assertEquals("a@example.com", data.getString("email"));
        assertEquals("Ann", data.getString("displayName"));

        // A fresh instance can read the signed-in account, so the account is kept outside the
        // instance.
        MirotroLoginGoogle channel = new MirotroLoginGoogle();
        channel.GetUserInfo();
        assertTrue(last().startsWith("info 0 "));
        channel.Logout();
        assertTrue(last().startsWith("logout 0 "));
        // After Logout the same call fails with -1, which shows the account was cleared.
        channel.GetUserInfo();
        assertTrue(last().startsWith("info -1 "));
    }

    @Test
    public void initNeedsAppKey() {
        // An empty second argument makes init fail with a message that names googleLoginToken.
        MirotroLoginFactory google = channel("MirotroLoginGoogle", "", "");
        assertEquals("init -1 参数 googleLoginToken 为 null!", last());
        // Status 2 follows a failed init; a factory never initialised reports -1; a successful
        // init gives 0.
        assertEquals(2, google.getStatus());
        assertEquals(-1, new MirotroLoginFactory("MirotroLoginGoogle", "g", "g").getStatus());
        assertEquals(0, channel("MirotroLoginGoogle", "server-client", "").getStatus());
    }

    @Test
    public void signInWithoutAccountFails() {
        // An intent without id or idToken extras is reported as a failed login.
        signIn(new Intent());
        assertTrue(last().startsWith("login -1 "));
    }
}
