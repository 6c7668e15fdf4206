// Stand-in for the Facebook SDK (not served). Logs what it is told. See README.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
