// Stand-in for Google Play services location's FusedLocationProviderApi (the library is not
// served), written from the app's calls. Locations come from Android's own LocationManager:
// the network provider for balanced or coarser priorities, GPS for finer ones. Reached through
// LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    /** The registration with the LocationManager made for each app listener. */
    private final Map<LocationListener, Delivery> mDeliveries = new HashMap<LocationListener, Delivery>();

    FusedLocationProviderApi() {
    }

    /**
     * @return the newest last known location of any provider, or null if there is none
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationServices.checkConnected(client);
        final LocationManager locationManager = locationManager(client);
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            final Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Updates go to the listener on the main looper. A second request for the same listener
     * replaces the first.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationServices.checkConnected(client);
        removeDelivery(listener);
        // Priorities of 102 and up, no-power 105 included, use the network provider, while the
        // library's no-power priority only passes on fixes that other apps asked for.
        final String provider = (request.mPriority < LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        final Delivery delivery = new Delivery(client, listener, locationManager(client));
        mDeliveries.put(listener, delivery);
        // Always the main looper, while the library calls the listener on the looper of the
        // requesting thread; a provider the device lacks makes LocationManager throw
        // IllegalArgumentException here, where the fused provider would just give fewer fixes.
        delivery.mLocationManager.requestLocationUpdates(provider, request.mInterval, request.mSmallestDisplacement, delivery, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationServices.checkConnected(client);
        removeDelivery(listener);
    }

    private void removeDelivery(LocationListener listener) {
        final Delivery delivery = mDeliveries.remove(listener);
        if (delivery != null) {
            delivery.mLocationManager.removeUpdates(delivery);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager)client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Passes the LocationManager's fixes on while the client that asked for them is connected,
     * and ends the registration at the first fix after it disconnected.
     */
    private final class Delivery implements android.location.LocationListener {

        private final GoogleApiClient mClient;
        private final LocationListener mListener;
        final LocationManager mLocationManager;

        Delivery(GoogleApiClient client, LocationListener listener, LocationManager locationManager) {
            mClient = client;
            mListener = listener;
            mLocationManager = locationManager;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mClient.isConnected()) {
                mListener.onLocationChanged(location);
            } else {
                mLocationManager.removeUpdates(this);
                if (mDeliveries.get(mListener) == this) {
                    mDeliveries.remove(mListener);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
