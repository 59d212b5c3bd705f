/*
 * Receives the outcomes of the login chain run by LoginSequenceHandler: separate failure kinds,
 * two-factor prompts, required legal agreements, an insufficient service plan, and success with
 * new-version details.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

public interface LoginSequenceListener
{
    public void notifyBadCredentials();
    public void notifyError();
    public void notifyConnectionError();
    public void notifyLockedOut();
    public void notifyTfaConfirmationRequired(int customerId, String instructions);
    public void notifyTfaError(String message);
    public void notifyLegalAgreementsRequired(String message, String accountSetupUrl);
    public void notifyVersionTooOld(String newVersionDownloadUrl);
    public void notifyServicePlanInsufficient(String insufficientServicePlanMessage);
    public void notifySuccess(boolean newVersionAvailable, String newVersionDownloadUrl);
}
