/*
 * Robolectric tests for the MirotroLogic singleton and MirotroLog against a fake Dart SDK module.
 * They check how Dart log_print calls and local log calls reach the on-screen TextView, and that
 * logging stays silent unless showLog is set. They also check that an unknown method is logged and
 * answered with nothing, and which base URL each environment index selects.
 */
package com.mirotro.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.mirotro.sdk.android.MirotroUserV2.MirotroUserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MirotroLogicTest {
    private DartModule dart;
    private Activity activity;

    /**
     * Builds a fresh activity and starts the engine and channel against the Dart side registered
     * just before, so every test can send calls both ways.
     */
    @Before
    public void startEngine() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dart = DartModule.sdk();
        MirotroLogic.getInstance().setMirotroActivity(activity);
        MirotroLogic.getInstance().InitFlutterEngine();
        MirotroLogic.getInstance().InitFlutterChannel();
        // showLog and the TextView are static and survive between tests, so both are reset here
        // and each test that wants output turns them on itself.
        MirotroLog.showLog = false;
        MirotroLog.setTextViewAndBuilder(null, null);
    }

    @Test
    public void flutterLogCallsShowOnTheScreenNewestOnTop() {
        MirotroLog.showLog = true;
        TextView view = new TextView(activity);
        MirotroLog.setTextViewAndBuilder(view, new StringBuilder());

        // The Dart call arrives first and the local call second, so the order check below proves
        // the newest entry is put on top.
        dart.send("log_print", "first entry");
        MirotroLog.logD("second entry");

        String text = view.getText().toString();
        assertTrue(text.indexOf("[mirotro]second entry") < text.indexOf("first entry"));
        // The text must begin with a dashed separator line, then a bracketed timestamp shaped like
        // yyyy-MM-dd HH:mm:ss followed by a colon, then the tag-prefixed newest entry.
        assertTrue(text.matches("(?s)----------\\n\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d]:\\n\\[mirotro]second entry\\n.*"));
    }

    @Test
    public void logIsSilentUnlessShowLog() {
        TextView view = new TextView(activity);
        MirotroLog.setTextViewAndBuilder(view, new StringBuilder());
        // ShadowLog keeps entries from earlier tests, so it is cleared before checking that
        // nothing new was logged under the [mirotro] tag.
        ShadowLog.clear();

        MirotroLog.logD("hidden");
        MirotroLog.logE("hidden");
        dart.send("log_print", "hidden");

        assertEquals("", view.getText().toString());
        assertTrue(ShadowLog.getLogsForTag("[mirotro]").isEmpty());
    }

    @Test
    public void unknownMethodPrefixIsLoggedAndIgnored() {
        MirotroLog.showLog = true;
        ShadowLog.clear();
        // send returns null because the platform side gave no success answer, and the first
        // [mirotro] log line names the unknown method.
        assertEquals(null, dart.send("other_thing", "x"));
        assertTrue(ShadowLog.getLogsForTag("[mirotro]").get(0).msg.contains("method other_thing not found!"));
    }

    @Test
    public void baseUrlFollowsTheEnvironment() {
        MirotroLogic logic = MirotroLogic.getInstance();
        // With no config the URL falls back to the gold host, the same one as environment index 2.
        logic.MirotroConfig = null;
        assertEquals("https://gold.xyplay.cn", logic.GetBaseUrl());
        String[] hosts = {"https://dev.xyplay.cn", "https://beta.xyplay.cn", "https://gold.xyplay.cn",
                "https://os.beta.xyplay.cn", "https://os.gold.xyplay.cn"};
        logic.MirotroConfig = new MirotroUserConfig();
        // The environment index picks the host by position in the array, so env 0 is dev and env 3
        // is os.beta.
        for (int env = 0; env < hosts.length; env++) {
            logic.MirotroConfig.env = env;
            assertEquals(hosts[env], logic.GetBaseUrl());
        }
    }
}
