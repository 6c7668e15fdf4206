// Stand-in for Google Play services (not served). See README.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
