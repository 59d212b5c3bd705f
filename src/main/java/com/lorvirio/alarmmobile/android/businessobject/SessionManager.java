/*
 * Keeps customer sessions keyed by customer id, plus a default id fixed at construction that is
 * never checked against the map. Adding a session whose id is already present replaces the earlier
 * one.
 */
package com.lorvirio.alarmmobile.android.businessobject;

import java.util.HashMap;

public class SessionManager
{
    private int mDefaultCustomerId;
    private HashMap<Integer, CustomerSessionInfo> mCustomerSessions;

    public SessionManager(int defaultCustomerId)
    {
        mDefaultCustomerId = defaultCustomerId;
        mCustomerSessions = new HashMap<Integer, CustomerSessionInfo>();
    }

    public void addCustomerSession(CustomerSessionInfo customerSessionInfo)
    {
        mCustomerSessions.put(Integer.valueOf(customerSessionInfo.getCustomerId()), customerSessionInfo);
    }

    public int getDefaultCustomerId()
    {
        return mDefaultCustomerId;
    }

    public HashMap<Integer, CustomerSessionInfo> getCustomerSessions()
    {
        // Returns the live map, so changes made by callers alter this manager's sessions.
        return mCustomerSessions;
    }

    public boolean containsCustomerId(int customerId)
    {
        return mCustomerSessions.containsKey(Integer.valueOf(customerId));
    }
}
