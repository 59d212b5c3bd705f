/*
 * Routes a finished geofence response by its result status. Zero goes to the subclass's success
 * hook and any other value goes to its authentication-failure hook. HTTP-level failures are
 * ignored.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import com.lorvirio.alarmmobile.android.webservice.request.RequestListener;
import com.lorvirio.alarmmobile.android.webservice.response.BaseGeoFenceResponse;

public abstract class BaseGeoFenceRequestListener<T extends BaseGeoFenceResponse> implements RequestListener<T> {

    @Override
    public void notifyHttpRequestComplete(final T response) {

        // Zero is the only success value; for example, a status of 1 or -1 both take the failure
        // branch.
        if (response.getResultStatus() == 0) {
            notifySuccess(response);
        } else {
            notifyAuthenticationFailure(response);
        }
    }

    @Override
    public void notifyHttpRequestFailed() {
        //do nothing
    }

    protected abstract void notifySuccess (T response);
    protected abstract void notifyAuthenticationFailure(T response);

}
