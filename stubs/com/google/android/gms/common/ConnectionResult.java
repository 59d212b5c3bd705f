// Stand-in for Google Play services' ConnectionResult (the library is not served), written from
// the app's calls. The codes are case labels in the app, so they are compile-time constants.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;
    public static final int API_UNAVAILABLE = 16;

    private final int mErrorCode;

    /**
     * Takes no resolution PendingIntent, while the library's ConnectionResult can carry one to
     * start.
     */
    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * No stand-in failure comes with a resolution the user could start.
     */
    public boolean hasResolution() {
        return false;
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + GooglePlayServicesUtil.getErrorString(mErrorCode) + "}";
    }
}
