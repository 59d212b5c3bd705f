/*
 * Describes a circular geofence around a centre point with separate inner and outer radii,
 * converts it to and from a JSONObject using matching keys, and tests device locations against it.
 * isInside and isOutside both measure the distance from the centre, but they use different
 * thresholds, so a location near the edge can count as neither inside nor outside.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceItem {

    private long mFenceId;
    private String mFenceName;
    private int mCustomerId;
    private double mCenterLatitude;
    private double mCenterLongitude;
    /**
     * Inner radius in metres; a location strictly closer than this counts as inside.
     */
    private int mInsideRadiusMeters;
    /**
     * Outer radius in metres, widened by the fix accuracy before a location counts as outside.
     */
    private int mOutsideRadiusMeters;

    public GeoFenceItem() {
        super();
    }

    /**
     * Writes every field under the same keys the JSON constructor reads, so this output can be fed
     * back into that constructor.
     */
    public JSONObject serialize() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("fenceId", mFenceId);
            jsonObj.put("fenceName", mFenceName);
            jsonObj.put("customerId", mCustomerId);
            jsonObj.put("centerLatitude", mCenterLatitude);
            jsonObj.put("centerLongitude", mCenterLongitude);
            jsonObj.put("insideRadiusMeters", mInsideRadiusMeters);
            jsonObj.put("outsideRadiusMeters", mOutsideRadiusMeters);
        } catch (JSONException e) {
        }
        return jsonObj;
    }

    /**
     * Reads the fields in order; on a missing or wrongly typed key the stack trace is printed, and
     * that field and every later one keep their defaults of 0 or null.
     */
    public GeoFenceItem(JSONObject jsonObj) {
        try {
            mFenceId = jsonObj.getLong("fenceId");
            mFenceName = jsonObj.getString("fenceName");
            mCustomerId = jsonObj.getInt("customerId");
            mCenterLatitude = jsonObj.getDouble("centerLatitude");
            mCenterLongitude = jsonObj.getDouble("centerLongitude");
            mInsideRadiusMeters = jsonObj.getInt("insideRadiusMeters");
            mOutsideRadiusMeters = jsonObj.getInt("outsideRadiusMeters");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getFenceId() {
        return mFenceId;
    }

    public String getFenceName() {
        return mFenceName;
    }

    public double getCenterLatitude() {
        return mCenterLatitude;
    }

    public double getCenterLongitude() {
        return mCenterLongitude;
    }

    public int getInsideRadiusMeters() {
        return mInsideRadiusMeters;
    }

    public void setFenceId(long fenceId) {
        this.mFenceId = fenceId;
    }

    public void setFenceName(String fenceName) {
        this.mFenceName = fenceName;
    }

    public void setCustomerId(int customerId) {
        this.mCustomerId = customerId;
    }

    public void setCenterLatitude(double centerLatitude) {
        this.mCenterLatitude = centerLatitude;
    }

    public void setCenterLongitude(double centerLongitude) {
        this.mCenterLongitude = centerLongitude;
    }

    public void setInsideRadiusMeters(int insideRadiusMeters) {
        this.mInsideRadiusMeters = insideRadiusMeters;
    }

    public void setOutsideRadiusMeters(int outsideRadiusMeters) {
        this.mOutsideRadiusMeters = outsideRadiusMeters;
    }

    /**
     * Location.distanceBetween writes the distance in metres into distance[0]; the test is strict,
     * so with an inner radius of 100 a distance of 99.5 is inside and 100 is not.
     */
    public boolean isInside(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(mCenterLatitude, mCenterLongitude, location.getLatitude(),
                location.getLongitude(), distance);
        return distance[0] < mInsideRadiusMeters;
    }

    /**
     * With an outer radius of 200 and an accuracy of 30, a distance of 230 is not outside but 231
     * is; any distance at least the inner radius and no more than the outer radius plus accuracy
     * makes both methods return false.
     */
    public boolean isOutside(Location location) {
        float accuracy = location.getAccuracy();
        float[] distance = new float[1];
        Location.distanceBetween(mCenterLatitude, mCenterLongitude, location.getLatitude(),
                location.getLongitude(), distance);
        // Outside only when the distance exceeds the outer radius plus the fix accuracy
        return distance[0] > mOutsideRadiusMeters + accuracy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof GeoFenceItem))
            return false;

        GeoFenceItem item = (GeoFenceItem) obj;

        // Compares all seven fields, the doubles with == and the name null-safely.
        return (mFenceId == item.mFenceId
                && mCustomerId == item.mCustomerId
                && mCenterLatitude == item.mCenterLatitude
                && mCenterLongitude == item.mCenterLongitude
                && mInsideRadiusMeters == item.mInsideRadiusMeters
                && mOutsideRadiusMeters == item.mOutsideRadiusMeters
                && (mFenceName == null ? item.mFenceName == null : mFenceName.equals(item.mFenceName)));
    }

    @Override
    public int hashCode() {
        throw new UnsupportedOperationException();
    }
}
