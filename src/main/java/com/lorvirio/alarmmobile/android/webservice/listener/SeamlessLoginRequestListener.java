/*
 * Base for seamless login listeners that keeps the last successful response and exposes its
 * default customer id and two-factor instructions, giving -1 and an empty string before any
 * success. Lockout, bad credentials and login errors all go to the single abstract
 * doSeamlessLoginFailure.
 */
package com.lorvirio.alarmmobile.android.webservice.listener;

import com.lorvirio.alarmmobile.android.webservice.response.SeamlessLoginNewResponse;

public abstract class SeamlessLoginRequestListener extends BaseLoginRequestListener<SeamlessLoginNewResponse> 
{
    protected SeamlessLoginNewResponse mLastResponse;
    
    public SeamlessLoginRequestListener()
    {
        mLastResponse = null;
    }
    
    /**
     * Carries the previous listener's last response over, so the getters keep working after the
     * listener is replaced.
     */
    public SeamlessLoginRequestListener(SeamlessLoginRequestListener oldListener)
    {
        mLastResponse = oldListener.mLastResponse;
    }
    
    public int getDefaultCustomerId()
    {
        return mLastResponse == null ? -1 : mLastResponse.getDefaultCustomerId();
    }
    
    public String getTfaInstructions()
    {
        return mLastResponse == null ? "" : mLastResponse.getTfaInstructionsText();
    }
    
    @Override
    protected void doLoginSuccess(SeamlessLoginNewResponse response) 
    {
        mLastResponse = response;
    }
    
    @Override
    protected void doLockedOut() 
    {
        doSeamlessLoginFailure();
    }

    @Override
    protected void doLoginBadCredentials() 
    {
		doSeamlessLoginFailure();
    }

    @Override
    protected void doLoginError() 
    {
        doSeamlessLoginFailure();
    }
    
    protected abstract void doSeamlessLoginFailure();
}
