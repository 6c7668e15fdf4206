// Stand-in for the Facebook SDK (not served; a sign-in and app events service). Logs what it is told.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
        Log.i("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }
}
