/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of a failed
 * GoogleApiClient connection, reduced to its error code.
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
