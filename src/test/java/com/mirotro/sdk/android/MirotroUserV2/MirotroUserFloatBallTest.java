package com.mirotro.sdk.android.MirotroUserV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotro.sdk.android.MirotroWebActivity;
import com.mirotro.sdk.android.MirotroUserV2.xinyoushe.XinyousheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MirotroUserFloatBallTest extends UserCentreFixture {

    /**
     * The ball is found by its content description anywhere in the activity's window.
     */
    private static View ball(Activity in) {
        return findByDescription(in.getWindow().getDecorView(), "float ball");
    }

    /**
     * The bubble is the second child of the ball's parent, with its title TextView as the first
     * child. null means no ball or no second child.
     */
    private static TextView bubble(Activity in) {
        View ball = ball(in);
        if (ball == null || ((ViewGroup) ball.getParent()).getChildCount() < 2) {
            return null;
        }
        return (TextView) ((ViewGroup) ((ViewGroup) ball.getParent()).getChildAt(1)).getChildAt(0);
    }

    @Test
    public void ballShowsAfterLoginAndItsTapOpensXinyoushe() throws Exception {
        // Login also inits the Xinyoushe Dart module with the app id and logs it in with the
        // user's uuid.
        login();
        assertEquals("app1", new JSONObject((String) xinyoushe.last("init").arguments).getString("mirotroAppId"));
        assertEquals("uu1", new JSONObject((String) xinyoushe.last("login").arguments).getString("uuid"));

        ball(activity).performClick();
        Intent centre = nextStarted();
        assertEquals(XinyousheActivity.class.getName(), centre.getComponent().getClassName());
        // The tap opens XinyousheActivity on the cached Xinyoushe engine, named by its id extra.
        assertEquals("com.xinyoushe.sdk.flutter.engine", centre.getStringExtra("cached_engine_id"));
    }

    @Test
    public void noBallWithoutFloatBallV3() {
        // This profile enables only the LoginApple entry, so login succeeds without a float ball
        // entry.
        init("{\"code\":0,\"data\":{\"LoginApple\":{\"status\":true,\"clientId\":\"a\"}}}");
        // Lets the login view preparation succeed so MirotroUser.Login goes on to the login
        // screen.
        dart.reply("user_nativeCallFlutterMethodPrepareLoginView", "success");
        MirotroUser.Login();
        dart.send("user_notificationNativeLoginSuccess", LOGIN);
        assertTrue(last().startsWith("Login 0"));
        assertNull(ball(activity));
        // Without the ball, the Xinyoushe module is never initialised.
        assertNull(xinyoushe.last("init"));
    }

    @Test
    public void bubbleClickOpensItsLinkOncePerTitle() {
        login();
        // The bubble shows the event title the fixture login supplies.
        assertEquals("New event", bubble(activity).getText().toString());
        bubble(activity).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://news.example/e", link.getDataString());
        // A tap opens the bubble's link in a browser view and removes the bubble.
        assertNull(bubble(activity));

        dart.send("user_notificationNativeLogout", "");
        // Logout removes the ball as well.
        assertNull(ball(activity));
        MirotroUser.Login();
        // Starts the login activity Login asked for, so the success notice below completes the
        // login.
        Robolectric.buildActivity(MirotroUserActivity.class, nextStarted()).setup();
        dart.send("user_notificationNativeLoginSuccess", LOGIN);
        assertNotNull(ball(activity));
        // After logging in again the ball returns, but the bubble for a title already opened stays
        // hidden.
        assertNull(bubble(activity));
    }

    @Test
    public void bubbleCloseHidesItForThatTitle() {
        login();
        View bubbleRow = (View) bubble(activity).getParent();
        // The close button inside the bubble row is also found by content description.
        findByDescription(bubbleRow, "close").performClick();
        assertNull(bubble(activity));
        assertNull(nextStarted());
        // Closing stores the title under MIROTRO_BUBBLE_KEY in the engine-named preferences, which
        // keeps that title hidden. Closing starts nothing.
        assertEquals("New event", activity.getSharedPreferences("com.mirotro.sdk.flutter.engine", Activity.MODE_PRIVATE)
                .getString("MIROTRO_BUBBLE_KEY", ""));
    }

    @Test
    public void ballFollowsTheActivityGivenByTheLifecycleForwards() {
        login();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // onStart with a new activity moves the ball from the old one to it.
        MirotroUser.onStart(next);
        assertNull(ball(activity));
        assertNotNull(ball(next));
        // onDestroy removes the ball from that activity.
        MirotroUser.onDestroy(next);
        assertNull(ball(next));
    }

    @Test
    public void xinyousheCloseLogoutBrowserAndWebWork() {
        login();
        ball(activity).performClick();
        ActivityController<XinyousheActivity> shown = Robolectric.buildActivity(XinyousheActivity.class, nextStarted()).setup();
        XinyousheActivity centre = shown.get();

        // openBrowser answers an empty string and opens the URL in a browser view.
        assertEquals("", xinyoushe.send("openBrowser", "https://forum.example/"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://forum.example/", browser.getDataString());

        // openWeb opens the URL in MirotroWebActivity through the url extra.
        assertEquals("", xinyoushe.send("openWeb", "https://forum.example/web"));
        Intent web = nextStarted();
        assertEquals(MirotroWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://forum.example/web", web.getStringExtra("url"));

        assertEquals("", xinyoushe.send("close", null));
        assertTrue(centre.isFinishing());
        // Destroying the closed activity clears the Xinyoushe manager's activity reference.
        shown.destroy();
        assertNull(XinyousheManager.getInstance().mActivity);

        // Reopened from the same intent, the activity is there for logout to close.
        XinyousheActivity again = Robolectric.buildActivity(XinyousheActivity.class, centre.getIntent()).setup().get();
        assertEquals("", xinyoushe.send("logout", null));
        assertTrue(again.isFinishing());
        // Logout from Xinyoushe also sends the logout call on the SDK's own Dart channel.
        assertNotNull(dart.last("user_nativeCallFlutterMethodLogout"));
    }
}
