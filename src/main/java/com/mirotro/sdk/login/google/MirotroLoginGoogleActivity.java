/*
 * Runs the Google sign-in screen for MirotroLoginGoogle. On creation it goes full screen, builds a
 * GoogleSignInClient from the options Init prepared, stores the client back on MirotroLoginGoogle,
 * and starts the sign-in intent for a result. When the result with RC_SIGN_IN arrives,
 * MirotroLoginGoogle.DoUserInfo turns the account into user data. That data is reported through
 * MirotroLoginGoogle.doLoginCallback, and the activity then finishes.
 */
package com.mirotro.sdk.login.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * 仅用于接受google登录回调的 Activity
 */
public class MirotroLoginGoogleActivity extends Activity {
    private static final String TAG = "[mirotro]";
    /**
     * Google 登录请求码
     */
    protected static final int RC_SIGN_IN = 10099;
    /**
     * 设置Activity 隐藏菜单
     */
    protected void hideBottomMenu() {  // 设置隐藏底部虚拟按键
        // The flags hide the status and navigation bars and lay content beneath them. The listener
        // puts the flags back whenever the system changes visibility, for example after a swipe
        // reveals the bars.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |  // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |    // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideBottomMenu();

        // The client is built from the options made by Init and kept on MirotroLoginGoogle so that
        // Logout can sign out. internalLogin launches this activity only after Init succeeded, so
        // mGso is set.
        MirotroLoginGoogle.mGoogleSignInClient = GoogleSignIn.getClient(this, MirotroLoginGoogle.mGso);
        Intent signInIntent = MirotroLoginGoogle.mGoogleSignInClient.getSignInIntent();
        // The sign-in screen runs on its own, and its outcome arrives in onActivityResult under
        // RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
        Log.d(TAG, "Google: signInIntent 开始登录！");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A result with any other request code produces no callback and does not finish the
        // activity.
        if (requestCode == RC_SIGN_IN){
            Log.d(TAG, "Google: 登录回调 resultCode = " + resultCode);
            // The task returned here is already complete. A cancelled or failed sign-in shows up
            // as an ApiException from getResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.d(TAG, "Google: 处理数据");
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String data = MirotroLoginGoogle.DoUserInfo(account);
            // Empty data means the account was null or its required fields could not be written.
            // In that case the account is not cached and the login is reported as failed.
            if (!data.isEmpty()) {
                Log.d(TAG, "Google: 用户数据不为空");
                // The account is cached before the callback, so a GetUserInfo call made from
                // inside LoginCallback already finds it.
                MirotroLoginGoogle.mCurrentAccount = account;
                MirotroLoginGoogle.doLoginCallback(MirotroLoginGoogle.MirotroLoginGoogleStatusSuccess, "登录成功", data);
            } else {
                Log.d(TAG, "Google: 用户数据为空");
                MirotroLoginGoogle.doLoginCallback(MirotroLoginGoogle.MirotroLoginGoogleStatusFailure, "登录失败", "");
            }
            // Finishing after either branch returns control to the activity that started the
            // login.
            finish();

        } catch (ApiException e) {
            Log.d(TAG, "Google: ApiException - message" + e.getMessage());
            Log.d(TAG, "Google: ApiException - status" + e.getStatus());
            Log.d(TAG, "Google: ApiException - status code" + e.getStatusCode());
            // Every ApiException is reported as the same plain failure; the status details only
            // appear in the logs.
            MirotroLoginGoogle.doLoginCallback(MirotroLoginGoogle.MirotroLoginGoogleStatusFailure, "登录失败", "");
             finish();
        }
    }

}
