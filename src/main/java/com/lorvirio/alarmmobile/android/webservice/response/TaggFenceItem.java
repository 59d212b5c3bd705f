/*
 * Holds one geofence as a value filled through setters: an ID, a name, a center point and a radius
 * in whole meters. Equality and hashing read only the fence ID, so two items with the same ID but
 * different centers or radii count as equal and share a hash bucket.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class TaggFenceItem {

    private long mFenceId;
    private String mFenceName;
    private double mCenterLatitude;
    private double mCenterLongitude;
    private int mRadiusMeters;

    public long getFenceId() {
        return mFenceId;
    }

    public double getCenterLatitude() {
        return mCenterLatitude;
    }

    public double getCenterLongitude() {
        return mCenterLongitude;
    }

    public int getRadiusMeters() {
        return mRadiusMeters;
    }

    public void setFenceId(long mFenceId) {
        this.mFenceId = mFenceId;
    }

    public void setFenceName(String mFenceName) {
        this.mFenceName = mFenceName;
    }

    public void setCenterLatitude(double mCenterLatitude) {
        this.mCenterLatitude = mCenterLatitude;
    }

    public void setCenterLongitude(double mCenterLongitude) {
        this.mCenterLongitude = mCenterLongitude;
    }

    public void setRadiusMeters(int mRadiusMeters) {
        this.mRadiusMeters = mRadiusMeters;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TaggFenceItem) {
            // Any TaggFenceItem goes to the typed overload below; null and other types fail the
            // instanceof test and give false.
            return equals((TaggFenceItem) o);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits by XOR-ing its high and low halves: ID 5 gives 5, and
        // ID 2^32 + 5 gives (2^32 + 5) ^ 1, which casts to 4.
        return (int) (mFenceId ^ (mFenceId >>> 32));
    }

    public boolean equals(TaggFenceItem other) {
        if (other == null) {
            return false;
        }
        return (this == other)
               || (getFenceId() == other.getFenceId());
    }
}
