/*
 * Application subclass that stores itself in a static field. At startup it reads manifest
 * meta-data to decide whether to initialize the Facebook SDK and AppsFlyer.
 */
package com.torvovo.trgame;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class TRApplication extends Application {


    public static TRApplication TRInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so TRInstance is null until the application object is created.
        TRApplication.TRInstance=this;
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            String facebookid =appInfo.metaData.getString("com.facebook.sdk.ApplicationId");
            Log.e("TRApplication","facebookid="+facebookid);
            // The Facebook SDK is initialized only when the meta-data value is present and
            // non-empty.
            if(facebookid != null && !facebookid.isEmpty()){
                Log.e("TRApplication","facebookid=enter");

                FacebookSdk.sdkInitialize(getApplicationContext());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            ApplicationInfo app = TRApplication.this.getPackageManager().getApplicationInfo(TRApplication.this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String key = bundle.getString("com.AF.key");
            if (key != null && !key.isEmpty()) {
                // AppsFlyer is set up only with a non-empty key, and the null argument means no
                // conversion listener is passed.
                AppsFlyerLib.getInstance().init(key, null, this);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs unconditionally, even when no Facebook application id was found.
        AppEventsLogger.activateApp(this);

    }
    @Override
    public void onTerminate() {
        super.onTerminate();

    }

}
