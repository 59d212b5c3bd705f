// Stand-in for Google Play services maps' Circle (the library is not served), written from the
// app's calls. Made by GoogleMap.addCircle; keeps its options and leaves the map's list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final CircleOptions mOptions;
    private final List<Circle> mOwner;

    /**
     * @param owner the map's list of circles, which this circle leaves on remove()
     */
    public Circle(CircleOptions options, List<Circle> owner) {
        mOptions = options;
        mOwner = owner;
    }

    public void remove() {
        mOwner.remove(this);
    }

    @Override
    public String toString() {
        return "Circle{center=" + mOptions.mCenter + ", radius=" + mOptions.mRadius + "}";
    }
}
