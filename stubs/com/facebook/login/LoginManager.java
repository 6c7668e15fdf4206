// Stand-in for the Facebook SDK (not served; a sign-in service that can't run here). See README.
// logInWithReadPermissions starts the login screen (action ACTION_LOGIN) for a result under
// LOGIN_REQUEST_CODE. The screen's result: RESULT_CANCELED is a cancel; extras "access_token" and
// "user_id" are a login; anything else is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            String userId = data == null ? null : data.getStringExtra("user_id");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (token != null && userId != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
            } else {
                callback.onError(new FacebookException("Login failed: the result holds no access token"));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        Log.i("LoginManager", "logOut");
    }
}
