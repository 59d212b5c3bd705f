/*
 * Holds two flags from a pet image reply, whether the pet was found and whether it has a tracker,
 * both false until set; GetPetImageResponse adds the image bytes.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

public class GetPetImageResponseWithoutImage extends BaseResponse 
{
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
		this.mPetFound = petFound;
	}
    
    public void setPetHasTracker(boolean petHasTracker)
    {
    	this.mPetHasTracker = petHasTracker;
    }
}
