// Stand-in for Google Play services' availability check: the services are not on this machine,
// and the stand-ins above take their place, so it answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Fixed here, while the library can also answer SERVICE_MISSING, SERVICE_DISABLED or
        // SERVICE_VERSION_UPDATE_REQUIRED.
        return ConnectionResult.SUCCESS;
    }
}
