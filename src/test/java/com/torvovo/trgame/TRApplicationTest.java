/*
 * Checks TRApplication's start-up through the log lines it leaves in ShadowLog. With the
 * manifest's keys, the application stores itself in TRInstance and logs the Facebook SDK init, the
 * AppsFlyer init with its dev key, and the AppEventsLogger activation. With both meta-data keys
 * blanked and onCreate run again, only the activation is logged.
 */
package com.torvovo.trgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TRApplicationTest {

    /**
     * True when any message under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appStartFromManifestStoresItselfAndStartsBothSdks() {
        TRApplication app = (TRApplication) RuntimeEnvironment.getApplication();
        assertSame(app, TRApplication.TRInstance);
        assertTrue(logged("FacebookSdk", "sdkInitialize"));
        assertTrue(logged("AppsFlyer", "init devKey=AF-KEY-PLACEHOLDER"));
        assertTrue(logged("AppEventsLogger", "activateApp"));
    }

    @Test
    public void emptyKeysStartNeitherSdk() {
        TRApplication app = (TRApplication) RuntimeEnvironment.getApplication();
        // Edits the meta-data in the installed package info that the application reads its keys
        // from.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("com.facebook.sdk.ApplicationId", "");
        metaData.putString("com.AF.key", "");
        // Clears the logs of the first start-up so only this onCreate run is checked.
        ShadowLog.clear();

        app.onCreate();

        assertFalse(logged("FacebookSdk", "sdkInitialize"));
        assertFalse(logged("AppsFlyer", "init"));
        // Activation is logged even when both keys are empty.
        assertTrue(logged("AppEventsLogger", "activateApp"));
    }
}
