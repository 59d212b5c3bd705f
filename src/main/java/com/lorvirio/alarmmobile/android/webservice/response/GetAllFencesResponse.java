/*
 * Geofence list response like GetAllFencesForCustomerResponse, but built on BaseGeoFenceResponse
 * instead of BaseResponse.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetAllFencesResponse extends BaseGeoFenceResponse {

    private ArrayList<GeoFenceItem> mGeoFencesList;

    public ArrayList<GeoFenceItem> getGeoFencesList() {
        return mGeoFencesList;
    }

    public void setGeoFencesList(ArrayList<GeoFenceItem> geoFencesList) {
        this.mGeoFencesList = geoFencesList;
    }
}
