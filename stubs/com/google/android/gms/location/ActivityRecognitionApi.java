// Stand-in for Google Play services location's ActivityRecognitionApi (the library is not
// served), written from the app's calls. There is no activity detector on this host: the
// requests are kept (callback intent and interval) and no result is ever sent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class ActivityRecognitionApi {

    private final Map<PendingIntent, Long> mRequests = new HashMap<PendingIntent, Long>();

    ActivityRecognitionApi() {
    }

    /**
     * Returns nothing, while the library's call returns a PendingResult that carries the request's
     * Status.
     */
    public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        LocationServices.checkConnected(client);
        mRequests.put(callbackIntent, detectionIntervalMillis);
    }

    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        LocationServices.checkConnected(client);
        mRequests.remove(callbackIntent);
    }

    @Override
    public String toString() {
        return "ActivityRecognitionApi{requests=" + mRequests + "}";
    }
}
