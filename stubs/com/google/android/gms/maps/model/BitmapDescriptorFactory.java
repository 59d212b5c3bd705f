// Stand-in for Google Play services maps' BitmapDescriptorFactory (the library is not served),
// written from the app's calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Play services' factory throws until the maps library is initialized; this one never does.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * The default marker pin, tinted with the given hue (0 to 360).
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, 0, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0, 0f);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId, 0f);
    }
}
