/*
 * Carries the result of refreshing login parameters: legal-agreement acceptance, a default
 * customer id, per-customer permissions and an account setup URL. These sit alongside the fields
 * inherited from BaseResponse, and each value is stored exactly as passed to its setter.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class RefreshLoginParametersResponse extends BaseResponse {
    private boolean mHasAcceptedLegalAgreements;
    private boolean mChallengeCodeRequired;
    /**
     * Defaults to 0 until setDefaultCustomerId is called.
     */
    private int mDefaultCustomerId;
    private String mLegalAgreementMessage;
    private String mInsufficientServicePlanMessage;
    /**
     * Kept by reference, so the getter returns the very list given to setCustomerPermissions; null
     * until that setter runs.
     */
    private java.util.ArrayList<CustomerPermissionItem> mCustomerPermissions;
    private String mAccountSetupUrl;

    public boolean hasAcceptedLegalAgreements() { return mHasAcceptedLegalAgreements; }
    public int getDefaultCustomerId() { return mDefaultCustomerId; }
    public java.util.ArrayList<CustomerPermissionItem> getCustomerPermissions() { return mCustomerPermissions; }
    public String getAccountSetupUrl() { return mAccountSetupUrl; }

    public void setHasAcceptedLegalAgreements(boolean hasAccepted) { mHasAcceptedLegalAgreements = hasAccepted; }
    public void setChallengeCodeRequired(boolean challengeCodeRequired) { mChallengeCodeRequired = challengeCodeRequired; }
    public void setLegalAgreementMessage(String message) { mLegalAgreementMessage = message; }
    public void setInsufficientServicePlanMessage(String message) { mInsufficientServicePlanMessage = message; }
    public void setDefaultCustomerId(int customerId) { mDefaultCustomerId = customerId; }
    public void setCustomerPermissions(java.util.ArrayList<CustomerPermissionItem> customerPermissions) { mCustomerPermissions = customerPermissions; }
    public void setAccountSetupUrl(String url) { mAccountSetupUrl = url; }
}
