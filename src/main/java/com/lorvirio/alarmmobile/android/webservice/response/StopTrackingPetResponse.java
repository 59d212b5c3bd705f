/*
 * Result of stopping pet tracking, with the same pet-found and has-tracker flags as the start
 * response, both false until set.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class StopTrackingPetResponse extends BaseResponse {

    private boolean mPetFound;
    private boolean mPetHasTracker;

    public boolean getPetFound()
    {
        return mPetFound;
    }

    public boolean getPetHasTracker()
    {
        return mPetHasTracker;
    }

    public void setPetFound(boolean petFound)
    {
        mPetFound = petFound;
    }

    public void setPetHasTracker(boolean petHasTracker)
    {
        mPetHasTracker = petHasTracker;
    }
}
