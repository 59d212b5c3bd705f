// Stand-in for Google Play services maps' CameraUpdateFactory (the library is not served),
// written from the app's calls. Zoom levels are Web Mercator ones: at zoom z the world is
// 256 * 2^z pixels wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Every factory method here works with no setup, whereas the Play services class throws a
 * NullPointerException if it is called before the maps library has been initialized, either
 * through MapsInitializer or by getting a map.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the map less the
     * padding (in pixels) on every side. Like the real one, it needs a laid-out map.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
                }
                final double west = GoogleMap.worldX(bounds.southwest.longitude);
                double east = GoogleMap.worldX(bounds.northeast.longitude);
                if (east < west) {
                    east += GoogleMap.WORLD_SIZE;
                }
                final double north = GoogleMap.worldY(bounds.northeast.latitude);
                final double south = GoogleMap.worldY(bounds.southwest.latitude);

                final double usableWidth = Math.max(1, width - 2 * padding);
                final double usableHeight = Math.max(1, height - 2 * padding);
                double scale = Double.POSITIVE_INFINITY;
                if (east - west > 0) {
                    scale = usableWidth / (east - west);
                }
                if (south - north > 0) {
                    scale = Math.min(scale, usableHeight / (south - north));
                }
                final float zoom = Double.isInfinite(scale) ? GoogleMap.MAX_ZOOM : (float)(Math.log(scale) / Math.log(2));
                return new CameraPosition(GoogleMap.fromWorld((west + east) / 2, (north + south) / 2), zoom);
            }
        };
    }
}
