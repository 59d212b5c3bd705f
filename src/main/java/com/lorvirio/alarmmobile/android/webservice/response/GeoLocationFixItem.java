/*
 * Holds one location fix: latitude, longitude, fix radius and two UTC timestamps that arrive as
 * strings and are kept both raw and parsed.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import com.lorvirio.alarmmobile.android.util.StringUtils;

import java.util.Date;

public class GeoLocationFixItem {

    private double mLatitude;
    private double mLongitude;
    private String mLocationUpdatedDateTimeUtc;
    private Date mLocationUpdatedDateTimeUtcParsed;
    private String mFixDateTimeUtc;
    private Date mFixDateTimeUtcParsed;
    private double mFixRadius;

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public Date getLocationUpdatedDateTimeUtcParsed() {
        return mLocationUpdatedDateTimeUtcParsed;
    }

    public Date getFixDateTimeUtcParsed() {
        return mFixDateTimeUtcParsed;
    }

    public double getFixRadius() {
        return mFixRadius;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * Stores the raw string and parses it at once with StringUtils.parseGmtXmlDate, so the parsed
     * getter always reflects the last string set; callers can read only the parsed Date, since no
     * getter returns the raw string.
     */
    public void setLocationUpdatedDateTimeUtc(String locationUpdatedDateTimeUtc) {
        mLocationUpdatedDateTimeUtc = locationUpdatedDateTimeUtc;
        mLocationUpdatedDateTimeUtcParsed = StringUtils.parseGmtXmlDate(locationUpdatedDateTimeUtc);
    }

    /**
     * Same store-and-parse step as setLocationUpdatedDateTimeUtc, applied to the fix time.
     */
    public void setFixDateTimeUtc(String fixDateTimeUtc) {
        mFixDateTimeUtc = fixDateTimeUtc;
        mFixDateTimeUtcParsed = StringUtils.parseGmtXmlDate(fixDateTimeUtc);
    }

    public void setFixRadius(double fixRadius) {
        mFixRadius = fixRadius;
    }
}
