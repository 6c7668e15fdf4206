/*
 * Flutter-hosted screen for the user centre. On create it stores itself in
 * MirotroUserLogic.mMirotroUserActivity and switches to immersive full screen. It then starts the
 * Flutter login flow, unless the isBindLogic flag is set, in which case it only clears that flag.
 * The back key is consumed, so the screen cannot be left with it.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import io.flutter.embedding.android.FlutterActivity;

/*

    用户中心 Activity

 */
public class MirotroUserActivity extends FlutterActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The static field is overwritten on every create, so it always points at the most
        // recently created instance.
        MirotroUserLogic.mMirotroUserActivity = MirotroUserActivity.this;

        super.onCreate(savedInstanceState);

        hideBottomMenu();

        // isBindLogic works as a one-shot flag: a launch with it set skips login and resets it, so
        // the next launch runs login again.
        if (!MirotroUserLogic.isBindLogic) {
            // onCreate already runs on the UI thread, so runOnUiThread runs the login call at once
            // rather than queueing it.
            runOnUiThread(() -> MirotroUserLogic.doFlutterLogin());
        } else {
            MirotroUserLogic.isBindLogic = false;
        }

    }


    protected void hideBottomMenu() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        decorView.setSystemUiVisibility(option);
        // When the system bars are revealed, for example by a swipe, the fullscreen bit clears and
        // the same flags are applied again.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.setSystemUiVisibility(option);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 拦截返回键，此处什么都不做。
            Log.e("[MirotroUserActivity]", "onKeyDown: 点击返回按钮");
            // Returning true marks the back press as handled, so it never reaches the default
            // handling that would finish the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
