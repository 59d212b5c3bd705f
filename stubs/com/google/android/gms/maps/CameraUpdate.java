// Stand-in for Google Play services maps' CameraUpdate (the library is not served): a camera
// move made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * @return the camera after this update, for a map of the given size in pixels
     */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
