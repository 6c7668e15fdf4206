/*
 * Opens a URL in the SDK's own web screen by starting MirotroWebActivity with the URL as an extra.
 */
package com.mirotro.sdk.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Small shared helpers
 */
public class MirotroTools {
    /**
     * 在内置的网页界面（MirotroWebActivity）中打开链接
     */
    public static void openUrlWithWebView(Activity activity, String url) {
        Intent intent = new Intent(activity, MirotroWebActivity.class);
        intent.putExtra(MirotroWebActivity.EXTRA_URL, url);
        activity.startActivity(intent);
    }
}
