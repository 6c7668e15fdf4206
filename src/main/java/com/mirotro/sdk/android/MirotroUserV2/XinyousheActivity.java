/*
 * Flutter activity that stores itself as XinyousheManager's current activity on create and clears
 * that field on destroy. It clears the field only when the field still points at this instance.
 * The back key and every other key are logged and then handled as normal.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.mirotro.sdk.android.MirotroUserV2.xinyoushe.XinyousheManager;

import io.flutter.embedding.android.FlutterActivity;

public class XinyousheActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XinyousheManager.getInstance().mActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // A destroyed centre is dropped, so the manager falls back to MirotroLogic's activity.
        if (XinyousheManager.getInstance().mActivity == this) {
            XinyousheManager.getInstance().mActivity = null;
        }
        super.onDestroy();
    }

    protected void hideBottomMenu() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        // These are the same immersive flags as in MirotroUserActivity. The listener applies them
        // again whenever the fullscreen bit clears.
        decorView.setSystemUiVisibility(option);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.setSystemUiVisibility(option);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is logged, not just back, and is then handled as normal, so back still closes
        // the activity.
        Log.e("[XinyousheActivity]", "onKeyDown: 点击返回按钮");
        return super.onKeyDown(keyCode, event);
    }
}
