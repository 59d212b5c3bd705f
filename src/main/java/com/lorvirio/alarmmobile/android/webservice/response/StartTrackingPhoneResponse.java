/*
 * Result of starting phone tracking; adds a geofence password string, returned exactly as stored.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class StartTrackingPhoneResponse extends BaseResponse {

    private String mGeoFencePassword;

    public String getGeoFencePassword() {
        return mGeoFencePassword;
    }

    public void setGeoFencePassword(String geoFencePassword) {
        mGeoFencePassword = geoFencePassword;
    }
}
