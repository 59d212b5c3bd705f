/*
 * Gzipped XML request base that posts a device uid, Haiku and password, with no customer or
 * session token fields.
 */
package com.lorvirio.alarmmobile.android.webservice.request;

import com.lorvirio.alarmmobile.android.webservice.response.BaseGeoFenceResponse;

public abstract class BaseGeoFenceRequest<T extends BaseGeoFenceResponse> extends BaseGzippedXmlRequest<T> {
    public BaseGeoFenceRequest(final String deviceUid, final String haiku, final String password) {
        setPostData("DeviceUid", deviceUid);
        setPostData("Haiku", haiku);
        setPostData("Password", password);
    }

    /**
     * Leaves only the Action field that BaseActionRequest sets.
     */
    protected BaseGeoFenceRequest() {
        /* no post data to be populated for this class */
    }
}
