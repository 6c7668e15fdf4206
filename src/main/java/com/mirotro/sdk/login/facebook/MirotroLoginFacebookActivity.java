/*
 * Hosts the Facebook login flow for MirotroLoginFacebook. On creation it switches to immersive
 * full screen and asks LoginManager to log in with the public_profile, gaming_profile and email
 * read permissions. The result comes back in onActivityResult, which forwards it to the
 * CallbackManager shared with MirotroLoginFacebook. The listener registered there reports to the
 * caller, and then the activity finishes itself.
 */
package com.mirotro.sdk.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * 仅用于接受Facebook登录回调的 Activity
 */
public class MirotroLoginFacebookActivity extends Activity {
    private static final String TAG = "[MirotroLoginFB]";
    /**
     * 设置Activity 隐藏菜单
     */
    protected void hideBottomMenu() {  // 设置隐藏底部虚拟按键
        // The flags hide the status and navigation bars and lay content out beneath them. The
        // listener reapplies the same flags whenever visibility changes, so bars the system shows
        // again are hidden again.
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
        // The window flag also hides the status bar at window level, on top of the view flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideBottomMenu();
        Log.d(TAG, "Facebook : 开始登录！");
        // This call returns at once; the outcome arrives later in onActivityResult, so the next
        // log only marks the launch.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "gaming_profile", "email"));
        Log.d(TAG, "Facebook : 结束登录！");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every result is forwarded, whatever its requestCode; no filtering happens here.
        Log.d(TAG, "Facebook : 登录回调开始！requestCode " + requestCode);
        Log.d(TAG, "Facebook : 登录回调开始！resultCode " + resultCode);
        Log.d(TAG, "Facebook : 登录回调开始！data " + data);
        // Results must reach the manager shared with MirotroLoginFacebook, where the login callback
        // was registered. Without this call the caller never gets an answer.
        MirotroLoginFacebook.mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // The activity finishes after any result, so it stays open only while the Facebook login
        // is in progress.
        finish();
        Log.d(TAG, "Facebook : 登录回调结束！");
    }
}
