// Stand-in for Google Sign-In (not served; a sign-in service that can't run here). See README.
// The sign-in screen (action ACTION_SIGN_IN) returns the account as extras of its result Intent:
// "id", "idToken", "email", "displayName". Without an "id" the sign-in failed or was cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"),
                data.getStringExtra("email"), data.getStringExtra("displayName")), null);
    }
}
