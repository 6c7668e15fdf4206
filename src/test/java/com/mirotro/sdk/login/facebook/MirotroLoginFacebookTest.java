/*
 * Drives the Facebook login channel under Robolectric and checks the events it reports. Each login
 * takes the channel from the fixture, calls Login on the fixture's activity, builds the
 * MirotroLoginFacebookActivity from the intent that activity started, and then answers that
 * screen's own request with a chosen result code and data. Results are read back as strings from
 * the fixture's event list, each beginning with the event kind and its code. The tests cover a
 * successful login followed by logout, a cancelled login, a result that carries no token, and a
 * login after Init was given null as its first argument.
 */
package com.mirotro.sdk.login.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginConfig;
import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginFactory;
import com.mirotro.sdk.login.ChannelFixture;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MirotroLoginFacebookTest extends ChannelFixture {

    /** Logs in through the helper screen, whose login screen answers with this result. */
    private MirotroLoginFacebookActivity login(int resultCode, Intent data) {
        // Empty second and third arguments still let this channel init, since the first event
        // checked later is the init success.
        MirotroLoginFactory facebook = channel("MirotroLoginFacebook", "", "");
        facebook.Login(activity);
        // The screen is built from the exact intent Login started, so it runs with whatever extras
        // the channel put there.
        MirotroLoginFacebookActivity screen = Robolectric.buildActivity(MirotroLoginFacebookActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The screen starts its sign-in request while setup runs; receiveResult delivers the
        // chosen answer to that request's onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, resultCode, data);
        return screen;
    }

    @Test
    public void loginGivesUserIdAndToken() throws Exception {
        MirotroLoginFacebookActivity screen = login(Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-user"));
        assertEquals("init 0 初始化成功", events.get(0));
        assertTrue(screen.isFinishing());
        assertTrue(last().startsWith("login 0 "));
        // substring(8) skips "login 0 " (eight characters); the rest is JSON whose "data" member
        // is itself a JSON string, hence the second parse.
        JSONObject data = new JSONObject(new JSONObject(last().substring(8)).getString("data"));
        assertEquals("fb-user", data.getString("userId"));
        assertEquals("fb-token", data.getString("idToken"));

        // A new instance with no listener of its own still reports the logout, so the listener set
        // at init outlives the instance it was given to.
        new MirotroLoginFacebook().Logout();
        assertTrue(last().startsWith("logout 0 "));
    }

    @Test
    public void cancelAndErrorFail() {
        // A cancelled result with null data must give code -1 and the cancel message, not a crash
        // on the missing intent.
        login(Activity.RESULT_CANCELED, null);
        assertTrue(last().startsWith("login -1 "));
        assertTrue(last().contains("取消登录"));
        // RESULT_OK alone is not enough: an intent without access_token and user_id is reported as
        // an error.
        login(Activity.RESULT_OK, new Intent());
        assertTrue(last().startsWith("login -1 "));
        assertTrue(last().contains("错误："));
    }

    @Test
    public void loginWithoutActivityFails() {
        // Built directly instead of through the fixture, so Init can receive null as its first
        // argument.
        MirotroLoginFactory facebook = new MirotroLoginFactory("MirotroLoginFacebook", "LOGIN_FACEBOOK", "LOGIN_FACEBOOK");
        facebook.Init(null, new MirotroLoginConfig(), listener);
        facebook.Login(activity);
        assertTrue(last().startsWith("login -1 "));
        assertTrue(last().contains("跳转 Activity 为空"));
    }
}
