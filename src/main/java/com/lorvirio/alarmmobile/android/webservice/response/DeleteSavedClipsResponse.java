/*
 * Reply to deleting saved clips, recording whether any saved clips were found.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class DeleteSavedClipsResponse extends BaseResponse {
    private boolean mSavedClipsFound;

    public void setSavedClipsFound(boolean savedClipsFound) {
        mSavedClipsFound = savedClipsFound;
    }
}
