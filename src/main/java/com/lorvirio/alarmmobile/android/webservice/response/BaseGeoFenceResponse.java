/*
 * Holds an int result status for geofence replies; it does not extend BaseResponse, so it has no
 * token status.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class BaseGeoFenceResponse {
    private int mResultStatus;

    public int getResultStatus() {
        return mResultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.mResultStatus = resultStatus;
    }

}
