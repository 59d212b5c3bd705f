// Stand-in for Google Play services maps' MapsInitializer (the library is not served), written
// from the app's calls. Nothing has to be loaded for the stand-in map, so it is always ready.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * @return a ConnectionResult code; always SUCCESS here
     */
    public static int initialize(Context context) {
        // Play services returns an error code here when Google Play services is unavailable.
        return ConnectionResult.SUCCESS;
    }
}
