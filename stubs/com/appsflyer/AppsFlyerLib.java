// Stand-in for AppsFlyer (not served; an attribution service): keeps and logs the key. See README.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        Log.i("AppsFlyer", "init devKey=" + this.devKey);
        return this;
    }
}
