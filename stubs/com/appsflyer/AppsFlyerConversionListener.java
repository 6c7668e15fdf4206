// Stand-in for AppsFlyer (not served; an attribution service). See README.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
