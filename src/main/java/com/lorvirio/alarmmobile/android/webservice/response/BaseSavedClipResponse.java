package com.lorvirio.alarmmobile.android.webservice.response;

/**
 * Contains the data common to all responses of the GetSavedEvents* webservice methods.
 */
public class BaseSavedClipResponse extends BaseResponse {
    /**
     * One flag shared by all saved-clip responses; false until set.
     */
    private boolean mSavedClipFound;

    public boolean getSavedClipFound() {
        return mSavedClipFound;
    }

    /**
     * Sets to true if saved clips were found
     *
     * @param savedClipFound true if saved clips were found, else false
     */
    public void setSavedClipFound(boolean savedClipFound) {
        this.mSavedClipFound = savedClipFound;
    }
}
