/*
 * Response carrying a list of geofences; the getter returns the same ArrayList reference that was
 * passed to the setter.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetAllFencesForCustomerResponse extends BaseResponse {

    private ArrayList<GeoFenceItem> mGeoFencesList;

    public ArrayList<GeoFenceItem> getGeoFencesList() {
        return mGeoFencesList;
    }

    public void setGeoFencesList(ArrayList<GeoFenceItem> geoFencesList) {
        this.mGeoFencesList = geoFencesList;
    }
}
