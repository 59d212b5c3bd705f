/*
 * Holds an image sensor camera reply: the list of camera items and a count of remaining image
 * uploads, each stored as given.
 */
package com.lorvirio.alarmmobile.android.webservice.response;

import java.util.ArrayList;

public class GetImageSensorCameraListResponse extends BaseResponse 
{
    private ArrayList<ImageSensorCameraItem> mImageSensorCameraItems;
    /**
     * Zero until setRemainingImageUploads runs; a negative value is stored as is, since the setter
     * does no check.
     */
    private int mRemainingImageUploads;
    
    public ArrayList<ImageSensorCameraItem> getImageSensorCameraItems()
    {
        return mImageSensorCameraItems;
    }
    
    public int getRemainingImageUploads()
    {
    	return mRemainingImageUploads;
    }
    
    public void setImageSensorCameraItems(ArrayList<ImageSensorCameraItem> imageSensorCameraItems)
    {
        mImageSensorCameraItems = imageSensorCameraItems;
    }
    
    public void setRemainingImageUploads(int remainingImageUploads)
    {
    	mRemainingImageUploads = remainingImageUploads;
    }
}
