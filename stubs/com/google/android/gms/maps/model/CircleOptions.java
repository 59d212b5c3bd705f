// Stand-in for Google Play services maps' CircleOptions (the library is not served), written from
// the app's calls: a fluent holder of a circle's centre, radius in meters and colours.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class CircleOptions {

    LatLng mCenter;
    double mRadius;
    int mFillColor = Color.TRANSPARENT;
    int mStrokeColor = Color.BLACK;
    float mStrokeWidth = 10.0f;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radiusMeters) {
        mRadius = radiusMeters;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }
}
