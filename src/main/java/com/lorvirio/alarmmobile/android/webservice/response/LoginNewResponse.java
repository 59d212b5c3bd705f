/*
 * Adds token, setup link, legal agreement and customer permission data to the login response
 * fields inherited from BaseLoginResponse. Each value is held in a plain field, set through its
 * setter and read back unchanged.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class LoginNewResponse extends BaseLoginResponse
{
    private String mSeamlessLoginToken;
    private String mAccountSetupUrl;
    private boolean mHasAcceptedLegalAgreements;
    private int mDefaultCustomerId;
    private ArrayList<CustomerPermissionItem> mCustomerPermissions;

    public String getSeamlessLoginToken()
    {
        return mSeamlessLoginToken;
    }
    public String getAccountSetupUrl()
    {
        return mAccountSetupUrl;
    }
    public boolean hasAcceptedLegalAgreements()
    {
        return mHasAcceptedLegalAgreements;
    }
    public int getDefaultCustomerId()
    {
        return mDefaultCustomerId;
    }
    /**
     * Returns the same list object passed to setCustomerPermissions, not a copy, so changes made
     * through either reference show in both. It is null until that setter runs.
     */
    public ArrayList<CustomerPermissionItem> getCustomerPermissions()
    {
        return mCustomerPermissions;
    }
    public void setSeamlessLoginToken(String seamlessLoginToken)
    {
        mSeamlessLoginToken = seamlessLoginToken;
    }
    public void setAccountSetupUrl(String accountSetupUrl)
    {
        mAccountSetupUrl = accountSetupUrl;
    }
    public void setHasAcceptedLegalAgreements(boolean hasAcceptedLegalAgreements)
    {
        mHasAcceptedLegalAgreements = hasAcceptedLegalAgreements;
    }
    public void setDefaultCustomerId(int defaultCustomerId)
    {
        mDefaultCustomerId = defaultCustomerId;
    }
    public void setCustomerPermissions(ArrayList<CustomerPermissionItem> customerPermissions)
    {
        mCustomerPermissions = customerPermissions;
    }
}
