/*
 * Login response built on BaseLoginResponse. It adds the default customer id, legal-agreement
 * acceptance, customer permissions and an account setup URL, each exposed through a plain getter
 * and setter.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SeamlessLoginNewResponse extends BaseLoginResponse {

    /**
     * Defaults to 0 until setDefaultCustomerId is called.
     */
    private int mDefaultCustomerId;
    private boolean mHasAcceptedLegalAgreements;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter returns it; null
     * until set.
     */
    private java.util.ArrayList<com.lorvirio.alarmmobile.android.webservice.response.CustomerPermissionItem> mCustomerPermissions;
    private String mAccountSetupUrl;

    public int getDefaultCustomerId()
    {
        return mDefaultCustomerId;
    }

    public java.util.ArrayList<com.lorvirio.alarmmobile.android.webservice.response.CustomerPermissionItem> getCustomerPermissions()
    {
        return mCustomerPermissions;
    }

    public String getAccountSetupUrl()
    {
        return mAccountSetupUrl;
    }

    public boolean hasAcceptedLegalAgreements()
    {
        return mHasAcceptedLegalAgreements;
    }

    public void setDefaultCustomerId(int customerId)
    {
        mDefaultCustomerId = customerId;
    }

    public void setCustomerPermissions(java.util.ArrayList<com.lorvirio.alarmmobile.android.webservice.response.CustomerPermissionItem> customerPermissions)
    {
        mCustomerPermissions = customerPermissions;
    }

    public void setAccountSetupUrl(String url)
    {
        mAccountSetupUrl = url;
    }

    public void setHasAcceptedLegalAgreements(boolean hasAccepted)
    {
        mHasAcceptedLegalAgreements = hasAccepted;
    }
}
