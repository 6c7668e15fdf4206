/*
 * Tests of the Apple login channel through ChannelFixture. Login starts MirotroLoginAppleActivity,
 * whose WebView loads Apple's authorize URL with the channel's static state and nonce. A
 * JavaScript bridge named mirotro then reports the redirect page's query string. Answers count
 * only on the redirect host, and the listener sees them as "login code json".
 */
package com.mirotro.sdk.login.apple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mirotro.sdk.android.MirotroUserV2.Channel.MirotroLoginFactory;
import com.mirotro.sdk.login.ChannelFixture;
import com.mirotro.sdk.login.apple.databinding.ActivityMirotroLoginAppleBinding;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MirotroLoginAppleTest extends ChannelFixture {
    /**
     * Given as Extension1 already URL-encoded; it appears in the authorize URL unchanged.
     */
    private static final String REDIRECT = "https%3A%2F%2Fsignin.example%2Fapple%2Fcallback";

    private MirotroLoginAppleActivity screen;
    private WebView web;

    private void openSignIn() {
        MirotroLoginFactory apple = channel("MirotroLoginApple", "com.example.app", REDIRECT);
        apple.Login(activity);
        // The channel starts its screen from the host activity, so the intent is taken from that
        // activity's shadow.
        screen = Robolectric.buildActivity(MirotroLoginAppleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        web = screen.findViewById(R.id.webview);
    }

    private void answer(String page, String params) throws Exception {
        // The page must be marked as started first, because the bridge checks the page's host
        // before it accepts an answer.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        Object bridge = shadowOf(web).getJavascriptInterface("mirotro");
        Method loginSuccess = bridge.getClass().getMethod("loginSuccess", String.class);
        loginSuccess.setAccessible(true);
        loginSuccess.invoke(bridge, params);
    }

    @Test
    public void signInOnTheRedirectPageGivesTheIdToken() throws Exception {
        openSignIn();
        assertEquals("init 0 初始化成功", events.get(0));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("https://appleid.apple.com/auth/authorize?client_id=com.example.app&redirect_uri=" + REDIRECT));
        assertTrue(url.contains("&state=" + MirotroLoginApple.state + "&nonce=" + MirotroLoginApple.nonce + "&"));

        // The decoded form of REDIRECT, so the answer is accepted.
        answer("https://signin.example/apple/callback", "state=" + MirotroLoginApple.state + "&id_token=tok");

        assertTrue(screen.isFinishing());
        // substring(8) drops the "login 0 " prefix.
        JSONObject result = new JSONObject(last().substring(8));
        assertEquals("login 0", last().substring(0, 7));
        assertEquals("tok", new JSONObject(result.getString("data")).getString("idToken"));
    }

    @Test
    public void initNeedsAppKeyAndExtension1() {
        MirotroLoginFactory apple = channel("MirotroLoginApple", "", REDIRECT);
        assertEquals("init -1 初始化失败，clientId redirectUri 参数为空", last());
        // A failed init leaves the factory in status 2.
        assertEquals(2, apple.getStatus());
        // Both statics are cleared so that nothing from the first init carries into the second.
        MirotroLoginApple.clientId = "";
        MirotroLoginApple.redirectUri = "";
        channel("MirotroLoginApple", "com.example.app", "");
        assertTrue(last().startsWith("init -1 "));
    }

    @Test
    public void bridgeIsIgnoredOffTheRedirectHost() throws Exception {
        openSignIn();
        answer("https://elsewhere.example/apple/callback", "state=" + MirotroLoginApple.state + "&id_token=tok");
        // Only the init event exists, so the off-host answer was ignored.
        assertEquals(1, events.size());
    }

    @Test
    public void wrongStateMissingTokenCancelAndErrors() throws Exception {
        openSignIn();
        String page = "https://signin.example/apple/callback";
        // A state mismatch and a missing token give -1, user_cancelled_authorize gives 3 (cancel),
        // and any other error gives -1 with the error text as the message.
        answer(page, "state=other&id_token=tok");
        assertTrue(last().startsWith("login -1 "));
        answer(page, "state=" + MirotroLoginApple.state);
        assertTrue(last().startsWith("login -1 "));
        answer(page, "error=user_cancelled_authorize");
        assertTrue(last().startsWith("login 3 "));
        answer(page, "error=invalid_request");
        // substring(9) drops the nine-character "login -1 " prefix.
        assertEquals(-1, new JSONObject(last().substring(9)).getInt("code"));
        assertEquals("invalid_request", new JSONObject(last().substring(9)).getString("message"));
    }

    @Test
    public void backButtonCancels() {
        openSignIn();
        // button3 is the screen's back button, and it cancels just as the system back key does.
        screen.findViewById(R.id.button3).performClick();
        assertTrue(last().startsWith("login 3 "));
        assertTrue(screen.isFinishing());

        events.clear();
        openSignIn();
        screen.onBackPressed();
        assertTrue(last().startsWith("login 3 "));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindingInflatesAndBindsOrNamesTheMissingView() {
        ActivityMirotroLoginAppleBinding binding = ActivityMirotroLoginAppleBinding.inflate(LayoutInflater.from(activity));
        assertTrue(binding.getRoot() instanceof ConstraintLayout);
        assertNotNull(binding.button3);
        assertNotNull(binding.webview);
        try {
            // Binding a layout without the expected views throws a NullPointerException that names
            // the first missing id, button3.
            ActivityMirotroLoginAppleBinding.bind(new FrameLayout(activity));
            throw new AssertionError("bound a layout without its views");
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().startsWith("Missing required view with ID: "));
            assertTrue(e.getMessage().endsWith("id/button3"));
        }
    }
}
