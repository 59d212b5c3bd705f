/*
 * Result of saving pet settings: flags for pet found and tracker present, plus an error flag and
 * an error message readable through getters.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class SetPetSettingsResponse extends BaseResponse {

    private boolean mPetFound;
    private boolean mPetHasTracker;
    /**
     * The error flag and message are set independently; nothing here ties a message to the flag
     * being true.
     */
    private boolean mHasError;
    private String mErrorMessage;

    public boolean getHasError()
    {
        return mHasError;
    }
    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public void setPetFound(boolean petFound)
    {
        mPetFound = petFound;
    }
    public void setPetHasTracker(boolean petHasTracker)
    {
        mPetHasTracker = petHasTracker;
    }
    public void setHasError(boolean hasError)
    {
        mHasError = hasError;
    }
    public void setErrorMessage(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }
}
