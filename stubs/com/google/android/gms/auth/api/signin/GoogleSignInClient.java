// Stand-in for Google Sign-In (not served). See README.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The sign-in screen's intent; the screen answers with the extras GoogleSignIn reads. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("serverClientId", options.serverClientId);
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
