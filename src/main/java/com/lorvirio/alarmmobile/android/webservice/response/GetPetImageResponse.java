package com.lorvirio.alarmmobile.android.webservice.response;

/*
 *
 * This class is to fetch the Pet Images
 */
public class GetPetImageResponse extends GetPetImageResponseWithoutImage 
{
	private byte[] mPetImage;

    public byte[] getPetImage()
    {
        return mPetImage;
    }
    
    /**
     * Stores the array reference as given.
     */
    public void setPetImage(byte[] petImage)
    {
    	this.mPetImage = petImage;
    }
}
