package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Represents a simple base class for raw response objects from the webservice.  Used for
 * all webservice responses to inherit from.
 */
public class BaseResponse {
    /**
     * Inherited by every webservice response, so each one reports a token status.
     */
    private int mTokenStatus;

    public int getTokenStatus() {
        return mTokenStatus;
    }

    /**
     * Sets the token status
     *
     * @param tokenStatus the retrieved token status
     */
    public void setTokenStatus(int tokenStatus) {
        this.mTokenStatus = tokenStatus;
    }
}
