/*
 * Result of starting pet tracking: whether the pet was found and whether it has a tracker, both
 * false until set.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class StartTrackingPetResponse extends BaseResponse {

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
