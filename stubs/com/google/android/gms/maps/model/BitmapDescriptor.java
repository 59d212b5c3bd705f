// Stand-in for Google Play services maps' BitmapDescriptor (the library is not served): the
// marker image made by BitmapDescriptorFactory, keeping what it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Play services' descriptor exposes nothing of what it was made from; this one keeps it only for
 * toString.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;
    private final int mResourceId;
    private final float mHue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        mBitmap = bitmap;
        mResourceId = resourceId;
        mHue = hue;
    }

    @Override
    public String toString() {
        if (mBitmap != null) {
            return "BitmapDescriptor{bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() + "}";
        }
        if (mResourceId != 0) {
            return "BitmapDescriptor{resource 0x" + Integer.toHexString(mResourceId) + "}";
        }
        return "BitmapDescriptor{default marker, hue " + mHue + "}";
    }
}
