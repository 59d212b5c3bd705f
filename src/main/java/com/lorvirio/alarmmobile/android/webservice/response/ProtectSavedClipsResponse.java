/*
 * Response type that adds to BaseResponse one flag telling whether saved clips were found.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class ProtectSavedClipsResponse extends BaseResponse {
    private boolean mSavedClipsFound;

    public void setSavedClipsFound(boolean savedClipsFound) {
        mSavedClipsFound = savedClipsFound;
    }
}
