// Stands in for Play services' GooglePlayServicesUtil: this host's push stand-in is always present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, unlike Play services, which can report them missing or outdated.
        return ConnectionResult.SUCCESS;
    }
}
