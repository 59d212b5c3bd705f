// Stand-in for Google Play services maps' Marker (the library is not served), written from the
// app's calls. Made by GoogleMap.addMarker; keeps its options and leaves the map's list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final MarkerOptions mOptions;
    private final List<Marker> mOwner;
    private float mAlpha = 1.0f;

    /**
     * @param owner the map's list of markers, which this marker leaves on remove()
     */
    public Marker(MarkerOptions options, List<Marker> owner) {
        mOptions = options;
        mOwner = owner;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public void remove() {
        mOwner.remove(this);
    }

    /**
     * Set through reflection by util/MarkerPulseAnimation's ObjectAnimator ("alpha").
     */
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }
}
