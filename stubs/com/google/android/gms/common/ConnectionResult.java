/*
 * Stand-in for Google Play services' ConnectionResult (Play services need their app on a device).
 * The stand-in GoogleApiClient always connects, so none is reported.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
