// Stand-in for Google Play services location's LocationRequest (the library is not served),
// written from the app's calls: the settings of a request for location updates.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    long mInterval = 60L * 60L * 1000L;
    float mSmallestDisplacement;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Any value is kept, while the library's setter throws IllegalArgumentException for an unknown
     * priority.
     */
    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    /**
     * @param millis the wanted time between updates
     */
    public LocationRequest setInterval(long millis) {
        // A negative interval is kept, while the library's setInterval throws
        // IllegalArgumentException for it.
        mInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    /**
     * @param meters the least distance between two updates
     */
    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + mPriority + ", interval=" + mInterval + "ms, smallestDisplacement=" + mSmallestDisplacement + "m}";
    }
}
