/*
 * Robolectric tests for MirotroPermissionActivity. Each test sets the static needPermissions
 * before building the activity, so setup requests exactly those. Any answer to request 10086
 * finishes the activity. check_WRITE_EXTERNAL_STORAGE shows a settings dialog when no rationale is
 * due, and asks directly when one is. Cancelling that dialog requests the permission again under
 * code 1001 and finishes the activity.
 */
package com.mirotro.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MirotroPermissionActivityTest {
    /**
     * The single permission the write check asks for when it requests again.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * needPermissions is static, so it is set before the activity is built for its setup to
     * request these two.
     */
    private MirotroPermissionActivity open() {
        MirotroPermissionActivity.needPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET};
        return Robolectric.buildActivity(MirotroPermissionActivity.class).setup().get();
    }

    @Test
    public void opensAsksForNeedPermissionsAndClosesOnTheAnswer() {
        MirotroPermissionActivity activity = open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(MirotroPermissionActivity.needPermissions, request.requestedPermissions);
        // The permissions are requested during setup under code 10086.
        assertEquals(10086, request.requestCode);

        // The answer mixes a denial and a grant, and the activity still finishes.
        activity.onRequestPermissionsResult(10086, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedWithoutRationaleOffersTheSettingsPage() {
        MirotroPermissionActivity activity = open();
        // The shadow package manager reports no rationale by default, so the check takes the
        // settings-dialog path.
        activity.check_WRITE_EXTERNAL_STORAGE();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("权限设置", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("前往", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Drops intents started earlier so the next one read is the one the click starts.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the click before reading the started intent.
        DartModule.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens for this app through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void cancellingTheDialogAsksAgainAndCloses() {
        MirotroPermissionActivity activity = open();
        activity.check_WRITE_EXTERNAL_STORAGE();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DartModule.idle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(WRITE, request.requestedPermissions);
        // The second request uses code 1001, not the setup code 10086.
        assertEquals(1001, request.requestCode);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withRationaleItAsksDirectly() {
        MirotroPermissionActivity activity = open();
        // Clears dialogs left from setup so the null check below means the check showed none.
        ShadowDialog.reset();
        // With a rationale due, the check requests the permission directly without any dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);

        activity.check_WRITE_EXTERNAL_STORAGE();

        assertNull(ShadowDialog.getLatestDialog());
        assertArrayEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
