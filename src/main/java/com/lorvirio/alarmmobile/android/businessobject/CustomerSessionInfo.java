/*
 * Holds one customer's session data: id, unit description, time zone and a PermissionsManager, set
 * only by the constructor. toString and compareTo both use the unit description, so lists show and
 * sort entries by that text.
 */
package com.lorvirio.alarmmobile.android.businessobject;

public class CustomerSessionInfo implements Comparable<CustomerSessionInfo>
{
    private int mCustomerId;
    private String mUnitDescription;
    private String mTimeZone;
    private PermissionsManager mPermissionManager;

    public CustomerSessionInfo(int customerId, String unitDescription, String timeZone, PermissionsManager permissionsManager)
    {
        mCustomerId = customerId;
        mUnitDescription = unitDescription;
        mTimeZone = timeZone;
        mPermissionManager = permissionsManager;
    }

    public int getCustomerId()
    {
        return mCustomerId;
    }

    public String getUnitDescription()
    {
        return mUnitDescription;
    }

    public String getTimeZone()
    {
        return mTimeZone;
    }

    public PermissionsManager getPermissionManager()
    {
        return mPermissionManager;
    }

    @Override
    public String toString()
    {
        return mUnitDescription;
    }

    @Override
    public int compareTo(CustomerSessionInfo another)
    {
        // Case is ignored, so "Main" and "main" compare as 0 even though equals is not overridden;
        // a null description on either side throws NullPointerException.
        return mUnitDescription.compareToIgnoreCase(another.getUnitDescription());
    }
}
