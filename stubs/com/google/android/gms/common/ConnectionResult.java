// Stands in for Play services' ConnectionResult (status codes).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
