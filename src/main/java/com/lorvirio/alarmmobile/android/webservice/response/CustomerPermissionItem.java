/*
 * Groups what the webservice returns for one customer: the id, the unit description, a zone-info
 * time zone string and the list of permission items. The list is stored and returned as the same
 * reference, so it is null until setPermissions. A change made to that list anywhere shows through
 * getPermissions.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

/**
 * Create a Container to Store Customer Permissions
 */
public class CustomerPermissionItem {
    private int mCustomerId;
    private String mUnitDescription;
    /**
     * Time zone kept as a string; not parsed in this class.
     */
    private String mZoneInfoTimeZone;
    private ArrayList<PermissionItem> mPermissions;

    public int getCustomerId() {
        return mCustomerId;
    }

    public String getUnitDescription() {
        return mUnitDescription;
    }

    public String getZoneInfoTimeZone() {
        return mZoneInfoTimeZone;
    }

    public ArrayList<PermissionItem> getPermissions() {
        return mPermissions;
    }

    public void setCustomerId(int customerId) {
        this.mCustomerId = customerId;
    }

    public void setUnitDescription(String unitDescription) {
        this.mUnitDescription = unitDescription;
    }

    public void setZoneInfoTimeZone(String zoneInfoTimeZone) {
        this.mZoneInfoTimeZone = zoneInfoTimeZone;
    }

    public void setPermissions(ArrayList<PermissionItem> permissions) {
        this.mPermissions = permissions;
    }
}
