// Stand-in for Google Play services maps' UiSettings (the library is not served), written from
// the app's calls. The stand-in map has no gestures or toolbar of its own (a tap is all it
// handles), so these settings are only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mScrollZoomTiltGesturesEnabled = true;
    private boolean mRotateGesturesEnabled = true;
    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    /**
     * Play services applies these flags to the map's gestures and toolbar; here they change
     * nothing.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        mScrollZoomTiltGesturesEnabled = enabled;
        mRotateGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    @Override
    public String toString() {
        return "UiSettings{gestures=" + mScrollZoomTiltGesturesEnabled + ", rotate=" + mRotateGesturesEnabled + ", toolbar=" + mMapToolbarEnabled + "}";
    }
}
