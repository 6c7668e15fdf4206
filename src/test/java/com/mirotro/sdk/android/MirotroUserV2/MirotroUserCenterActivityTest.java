/*
 * Robolectric tests for MirotroUserCenterActivity, its WebView and the JavaScript object
 * registered as mirotro. The centre loads the user page on the gold host. Bridge calls return data
 * and act only after a page on that host has started loading, and otherwise return empty strings
 * and start nothing. The WebView keeps its page between openings. A load error shows the bundled
 * 404 page, whose reload goes back to the entry page. A progress bar follows page progress, and
 * the close button finishes the activity.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mirotro.sdk.android.DartModule;
import com.mirotro.sdk.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MirotroUserCenterActivityTest extends UserCentreFixture {
    /**
     * Entry page the centre loads, built on the gold host.
     */
    private static final String ENTRY = "https://gold.xyplay.cn/web_sdk_user/#/";

    /**
     * Invokes a bridge method the way page script would, by reflection on the object registered
     * under mirotro. The first public method with a matching name is used. If there is none, it
     * fails with an AssertionError naming the method.
     */
    private static Object call(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("mirotro");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Fires the page-start hook as a real load would, which sets the page the bridge checks calls
     * against.
     */
    private static void pageStarted(WebView web, String url) {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    }

    @Test
    public void loadsTheEntryPageAndAnswersItsBridge() throws Exception {
        login();
        MirotroUserCenterActivity centre = Robolectric.buildActivity(MirotroUserCenterActivity.class).setup().get();
        WebView web = centre.findViewById(R.id.MirotroUserWeb);
        assertEquals(ENTRY, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Once the entry page has started, the bridge returns the user JSON and app id and opens
        // links.
        pageStarted(web, ENTRY);
        assertEquals("uu1", new JSONObject((String) call(web, "getUserInfoV2")).getString("uuid"));
        assertEquals("app1", call(web, "getAppId"));
        call(web, "openUrl", "https://qq.example/group");
        assertEquals("https://qq.example/group", nextStarted().getDataString());
    }

    @Test
    public void bridgeGivesNothingToOtherHosts() throws Exception {
        login();
        WebView web = Robolectric.buildActivity(MirotroUserCenterActivity.class).setup().get().findViewById(R.id.MirotroUserWeb);
        // Before any page start the bridge already gives an empty string, and a page on another
        // host keeps it that way.
        assertEquals("", call(web, "getUserInfoV2"));
        pageStarted(web, "https://other.example/web_sdk_user/#/");
        assertEquals("", call(web, "getUserInfoV2"));
        call(web, "openUrl", "https://qq.example/group");
        call(web, "openProtocol", "https://p.example/");
        call(web, "logout");
        // None of the action calls from the other host started an activity or sent a logout to
        // Dart.
        assertNull(nextStarted());
        assertNull(dart.last("user_nativeCallFlutterMethodLogout"));
    }

    @Test
    public void closeKeepsThePageForTheNextOpen() throws Exception {
        login();
        MirotroUserCenterActivity centre = Robolectric.buildActivity(MirotroUserCenterActivity.class).setup().get();
        WebView web = centre.findViewById(R.id.MirotroUserWeb);
        // Records a later page so the test can see which URL the reopened centre shows.
        shadowOf(web).pushEntryToHistory(ENTRY + "orders");
        call(web, "close");
        DartModule.idle();
        assertTrue(centre.isFinishing());

        WebView reopened = Robolectric.buildActivity(MirotroUserCenterActivity.class).setup().get().findViewById(R.id.MirotroUserWeb);
        // The new centre shows the page the closed one left on, so the page survives close and
        // reopen.
        assertEquals(ENTRY + "orders", reopened.getUrl());
    }

    @Test
    public void errorsShowThe404PageWhoseReloadRetries() throws Exception {
        login();
        MirotroUserCenterActivity centre = Robolectric.buildActivity(MirotroUserCenterActivity.class).setup().get();
        WebView web = centre.findViewById(R.id.MirotroUserWeb);
        // Error code -2 makes the centre load the bundled 404 page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", ENTRY);
        assertEquals("file:///android_asset/404page/404.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = centre.getAssets().open("404page/404.html")) {
            // The 404 page calls mirotro.reload() from script, so reload is its way back.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("mirotro.reload()"));
        }

        // Loads a blank page so that reaching the entry URL can only come from reload.
        web.loadUrl("about:blank");
        call(web, "reload");
        DartModule.idle();
        assertEquals(ENTRY, shadowOf(web).getLastLoadedUrl());

        ProgressBar bar = centre.findViewById(R.id.MirotroUserProgressBar);
        // Progress below 100 shows the bar at that value, and 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        centre.findViewById(R.id.MirotroUserCloseButton).performClick();
        assertTrue(centre.isFinishing());
    }

}
