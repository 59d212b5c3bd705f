/*
 * Computes the destination of a great-circle move from a start point, a distance and an initial
 * heading. It works on a sphere of mean earth radius, uses the spherical destination formula, and
 * returns a LatLng with its longitude wrapped.
 */
package com.lorvirio.alarmmobile.android.util;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geographic helpers on a spherical earth model.
 */
public class GeoUtils {

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS_METERS = 6371009.0d;

    /**
     * Returns the point reached by going the given distance from a start point on a fixed
     * initial heading, along a great circle.
     *
     * @param from           the start point
     * @param distanceMeters the distance to travel, in metres
     * @param headingDegrees the initial heading, in degrees clockwise from north (0 north, 90 east,
     *                       180 south, 270 west)
     * @return the destination point, with the longitude kept within -180 to 180 degrees
     */
    public static LatLng computeOffsetPosition(LatLng from, double distanceMeters, double headingDegrees) {
        // Arc length over radius gives the central angle in radians; for example, 6371 m is about
        // 0.001 rad.
        final double angularDistance = distanceMeters / EARTH_RADIUS_METERS;
        final double heading = Math.toRadians(headingDegrees);
        final double fromLat = Math.toRadians(from.latitude);
        final double fromLng = Math.toRadians(from.longitude);

        final double sinToLat = Math.sin(fromLat) * Math.cos(angularDistance)
                + Math.cos(fromLat) * Math.sin(angularDistance) * Math.cos(heading);
        // Rounding can push the sine slightly past ±1, where asin would return NaN, so it is
        // clamped first.
        final double toLat = Math.asin(Math.max(-1.0d, Math.min(1.0d, sinToLat)));
        final double toLng = fromLng + Math.atan2(Math.sin(heading) * Math.sin(angularDistance) * Math.cos(fromLat),
                Math.cos(angularDistance) - Math.sin(fromLat) * sinToLat);

        // Example: 190 becomes (730 % 360) - 180 = -170; the wrap holds for any input above -540.
        double toLngDegrees = Math.toDegrees(toLng);
        // Wrap into -180..180 so a fence near the antimeridian gives a valid longitude.
        toLngDegrees = ((toLngDegrees + 540.0d) % 360.0d) - 180.0d;

        return new LatLng(Math.toDegrees(toLat), toLngDegrees);
    }
}
